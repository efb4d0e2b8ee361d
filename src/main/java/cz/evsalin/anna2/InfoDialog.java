/*
 * Builds an alert that shows the "info" argument, so the fragment must be created with arguments
 * containing that key.
 */
package cz.evsalin.anna2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog s nápovědou ke hře, text je v argumentu "info".
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button still closes the dialog when it is tapped.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("info"))
                .setPositiveButton(R.string.rozumim, null)
                .create();
    }
}

/*
 * Shows the licence agreement layout until the user goes back.
 */
package cz.evsalin.anna2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Zobrazí licenční ujednání.
 */
public class LicencniUjednani extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licencni_ujednani);
    }

    public void onZpetClick(View view) {
        // Closing returns to whichever screen opened this one; no result is set.
        finish();
    }
}

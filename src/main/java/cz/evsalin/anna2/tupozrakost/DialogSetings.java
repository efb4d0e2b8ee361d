/*
 * Shows a settings dialog whose rows are built from the SettingItem list that SettingList returns
 * for the user's stored authorization level. Every row only stages changes in one shared
 * SharedPreferences.Editor; OK applies them, together with an unlock level when the password row
 * matches, while Cancel dismisses without applying. Releasing the CAMSize slider also makes OK
 * call App.getTimer().clearT(). A CloseListener given by the caller is told about each dismissal.
 */
package cz.evsalin.anna2.tupozrakost;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.SettingItem;
import cz.evsalin.anna2.tridy.SettingList;
import cz.evsalin.anna2.tridy.UserStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class DialogSetings extends DialogFragment {


    private Button buttonOk;
    private Button buttonCancel;

    private UserStats stats;

    /**
     * Shared by every row's listener; nothing it holds is written until OK calls apply.
     */
    private SharedPreferences.Editor editor;
    private TableLayout tableLayout;
    /**
     * Stays null unless a PASSWORD row is added; with several such rows it holds the last one.
     */
    private EditText editText = null;
    /**
     * Set once the CAMSize slider is released, even to its old value, and read only by the OK
     * handler.
     */
    private boolean resetAutomat = false;

    private SharedPreferences preferences;

    /**
     * Posluchač, který spustí metodu po zavření okna
     */
    private CloseListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.setings_dialog, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored level, 0 when absent, builds the UserStats that decides which settings are
        // listed below.
        int autorizace1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("userAutorizationLvl", 0);
        stats = UserStats.init(autorizace1);
        tableLayout = view.findViewById(R.id.TableViewSettings);
        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonOk = view.findViewById(R.id.buttonOk);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is compared ignoring case with a fixed string; on a match the
                // UNLOCK level is staged with the other edits, so it becomes visible to the next
                // opening of this dialog.
                if (editText != null) {
                    if ("menu2017".compareToIgnoreCase(editText.getText().toString()) == 0) {
                        editor.putInt("userAutorizationLvl", UserStats.UNLOCK.lvl);
                    }
                }
                // apply writes all staged edits asynchronously, so readers in the same process see
                // them right away even before they reach disk.
                editor.apply();
                if (resetAutomat) {
                    App.getTimer().clearT();
                }
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No apply or commit follows, so nothing staged in this dialog is written on this
                // path.
                editor.clear();
                dismiss();
            }
        });
        // preferences and editor must be set before the loop, because the add methods read saved
        // values while building rows and their listeners stage into editor.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        List<SettingItem> list = SettingList.getSetting(stats);

        for (SettingItem item : list) {
            switch (item.type) {
                case CHECK_BOX:
                    addSwitch(item);
                    break;
                case SLIDER:
                    addSeekBar(item);
                    break;
                case COLOR:
                    addColor(item);
                    break;
                case SPINNER:
                    addSpinner(item);
                    break;
                case PASSWORD:
                    addPass(item);
                    break;

            }
        }

        if (editText != null) {
            // TYPE_NULL keeps the soft keyboard down when the dialog opens; the tap handler
            // switches to text input and forces the keyboard up.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.settings_title_backbround);
        dialog.getWindow().setTitle(getString(R.string.setting));

        // The title view exists only under some dialog themes, hence the null check.
        TextView titleTv = dialog.findViewById(android.R.id.title);
        if (titleTv != null) {
            titleTv.setTextColor(Color.WHITE);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }
        return dialog;
    }


    private void addSeekBar(SettingItem item) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.setting_item_seek_bar, null);
        SeekBar seekBar = v.findViewById(R.id.seekBarSetting);
        TextView textViewSeekText = v.findViewById(R.id.textViewSettingSeekText);
        TextView textViewValue = v.findViewById(R.id.textViewSettingValue);

        int value;
        // A value saved as a float makes getInt throw ClassCastException; the fallback truncates
        // it, so 2.7 shows as 2.
        try {
            value = preferences.getInt(item.preferenseName, 0);
        } catch (ClassCastException e) {
            value = (int) preferences.getFloat(item.preferenseName, 0);
        }
        seekBar.setMax(item.max);
        textViewSeekText.setText(item.itemNameStringResource);
        seekBar.setProgress(value);
        textViewValue.setText(value + "");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every move, but the preference is staged only when the finger
                // lifts.
                textViewValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (item.preferenseName.compareTo("CAMSize") == 0) resetAutomat = true;
                editor.putInt(item.preferenseName, seekBar.getProgress());
                // The executor gets the new progress and two nulls at once, before OK, so it
                // reacts even if the dialog is later cancelled.
                if (item.executor != null)
                    item.executor.valueChange(seekBar.getProgress(), null, null);
            }
        });
        tableLayout.addView(v);

    }

    private void addSwitch(SettingItem item) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.setting_item_switch, null);
        Switch switchSetting = v.findViewById(R.id.switchSetting);
        switchSetting.setText(item.itemNameStringResource);

        // An absent key shows the switch off.
        switchSetting.setChecked(preferences.getBoolean(item.preferenseName, false));
        switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(item.preferenseName, isChecked);

            }
        });
        tableLayout.addView(v);
    }

    private void addColor(SettingItem item) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.setting_item_color, null);
        final Button colorB = v.findViewById(R.id.buttonSettingColor);
        TextView label = v.findViewById(R.id.textViewSettingColor);

        label.setText(item.itemNameStringResource);
        // Red is shown when no colour has been saved.
        colorB.setBackgroundColor(preferences.getInt(item.preferenseName, Color.RED));

        colorB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the saved colour, not from one picked earlier in this
                // dialog, because picks live only in the editor until OK.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), preferences.getInt(item.preferenseName, Color.RED), new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        editor.putInt(item.preferenseName, color);
                        colorB.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                dialog.show();
            }
        });
        tableLayout.addView(v);
    }

    private void addSpinner(SettingItem item) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.setting_item_spinner, null);
        Spinner spinner = v.findViewById(R.id.spinnerSetting);
        TextView label = v.findViewById(R.id.textViewSetting);

        label.setText(item.itemNameStringResource);

        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, getResources().getStringArray(item.itemValuesResource));
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.text_row_black_text, list));
        // The stored int is a position in the item's string array, defaulting to the first entry;
        // a selection stages that position, not the text.
        spinner.setSelection(preferences.getInt(item.preferenseName, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor.putInt(item.preferenseName, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tableLayout.addView(v);
    }

    private void addPass(SettingItem item) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.setting_item_pass, null);
        TextView label = (TextView) v.findViewById(R.id.textViewSettingPass);
        // Only the reference is kept here; the OK handler reads it and onViewCreated sets its
        // input handling after all rows exist.
        editText = (EditText) v.findViewById(R.id.editTextPass);

        label.setText(item.itemNameStringResource);

        tableLayout.addView(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether from OK, Cancel or closing the dialog another way, so
        // the listener cannot tell whether anything was applied.
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDismis();
        }

    }

    /**
     * Nastaví aktuální posluchač.
     * @param listener posluchač volaný po zavření okna
     */

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to learn that the dialog has closed.
     */
    public interface CloseListener {
        void onDismis();
    }
}

package cz.evsalin.anna2;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Kalibrace obrazovky: uživatel nastaví úsečku na 5 cm podle pravítka, uloží se "densityAvg" (pixely na palec).
 */
public class DimensionActivity extends AppCompatActivity {

    private static final float DELKA_PALCE = 5f / 2.54f; // 5 cm v palcích
    private View usecka;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimension);
        usecka = findViewById(R.id.usecka);
        seekBar = findViewById(R.id.seekBarDelka);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        seekBar.setMax(metrics.widthPixels);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                usecka.getLayoutParams().width = progress;
                usecka.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // výchozí délka podle hustoty, kterou hlásí zařízení
        seekBar.setProgress(Math.round(metrics.xdpi * DELKA_PALCE));
    }

    /**
     * Uloží pixely na palec podle nastavené délky a zavře aktivitu.
     */
    public void onOkClick(View view) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putFloat("densityAvg", seekBar.getProgress() / DELKA_PALCE).apply();
        finish();
    }
}

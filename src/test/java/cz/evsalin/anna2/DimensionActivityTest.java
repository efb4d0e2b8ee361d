/*
 * Checks screen calibration. Opening the menu starts DimensionActivity, moving its seek bar sets
 * the length of the on-screen line, and confirming stores a dpi under densityAvg. Stat.mmToPix
 * then uses that stored value instead of the display's xdpi.
 */
package cz.evsalin.anna2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.MenuTupozrakostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class DimensionActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void menuOpensCalibrationWhichStoresDensity() {
        // Stores a type-1 licence and the consent before the menu activity is built.
        TestSupport.licence(1);
        MenuTupozrakostActivity menu = Robolectric.buildActivity(MenuTupozrakostActivity.class).setup().get();
        shadowOf(menu).getNextStartedActivity(); // the latest: the storage permission request
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(DimensionActivity.class.getName(), intent.getComponent().getClassName());
        DimensionActivity a = Robolectric.buildActivity(DimensionActivity.class, intent).setup().get();
        ((SeekBar) a.findViewById(R.id.seekBarDelka)).setProgress(400);
        assertEquals(400, a.findViewById(R.id.usecka).getLayoutParams().width);
        a.onOkClick(null);
        assertTrue(a.isFinishing());
        // A 400 px line measured as 5 cm gives 400 / (5 / 2.54) = 203.2 dpi, which is the same as
        // 400 × 2.54 / 5.
        assertEquals(400 * 2.54f / 5, prefs.getFloat("densityAvg", -1), 0.01);
        // the 5 cm line set on the screen is 400 px
        assertEquals(400, Stat.mmToPix(50), 0.01);
    }

    @Test
    public void mmToPixUsesXdpiUntilCalibrated() {
        float xdpi = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi;
        assertEquals(xdpi, Stat.mmToPix(25.4f), 0.01);
        // commit writes synchronously, so the next mmToPix call already reads 300. At 300 dpi,
        // 25.4 mm (one inch) is 300 px.
        prefs.edit().putFloat("densityAvg", 300).commit();
        assertEquals(300, Stat.mmToPix(25.4f), 0.01);
    }
}

/*
 * Checks the statistics screen against data written through Databaze and then shifted back in time
 * by SQL. The screen shows a 31-day bar chart of minutes played, with one data set for sessions
 * with CAM and one without. It also shows precision since the precizionFrom preference and in
 * total, and a button that resets the period. The chart data are read from the chart view's field
 * data.
 */
package cz.evsalin.anna2.tupozrakost;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tridy.Databaze;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class TupozrakostStatisticActivityTest {

    private static final long DAY = 86400000L;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Moves every stored session and precision record back by ms. */
    private static void back(Databaze db, long ms) {
        // Every row is shifted each time, so rows inserted before two calls end up two days old.
        db.getWritableDatabase().execSQL("UPDATE aktivita SET cas = cas - ?", new Object[]{ms});
        db.getWritableDatabase().execSQL("UPDATE precizita SET cas = cas - ?", new Object[]{ms});
    }

    private static String text(TupozrakostStatisticActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static BarData chart(TupozrakostStatisticActivity a) throws Exception {
        return TestSupport.field(a.findViewById(R.id.graphView), "data");
    }

    @Test
    public void chartPrecisionAndRestartedPeriod() throws Exception {
        Databaze db = TestSupport.licence(1);
        // With densityAvg stored, the menu starts no calibration activity, and the next started
        // intent is the statistics one.
        prefs.edit().putFloat("densityAvg", 160).commit();
        // The third argument marks CAM: here 5 min with CAM, which after two shifts is two days
        // old.
        db.insertActivity(300000, true, true);
        // 10 of 10 right two days ago, then 5 of 10 yesterday.
        db.insertPrecAct(10, 10);
        back(db, DAY);
        db.insertActivity(120000, false, false);
        db.insertPrecAct(10, 5);
        back(db, DAY);
        db.insertActivity(60000, true, false);
        // The period starts 1.5 days ago, so it holds only yesterday's 5 of 10, which gives 50.0.
        // The total is 15 of 20, which gives 75.0.
        prefs.edit().putLong("precizionFrom", System.currentTimeMillis() - DAY - DAY / 2).commit();
        MenuTupozrakostActivity menu = Robolectric.buildActivity(MenuTupozrakostActivity.class).setup().get();
        menu.startStatistika(null);
        TupozrakostStatisticActivity a = Robolectric.buildActivity(TupozrakostStatisticActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        BarData data = chart(a);
        // One entry per day for 31 days: today is index 30, yesterday 29, two days ago 28.
        assertEquals(31, data.getXVals().size());
        IBarDataSet cam = data.getDataSets().get(0), bez = data.getDataSets().get(1);
        // two days ago 5 min with CAM, yesterday 2 min without, today 1 min without
        assertEquals(5f, cam.getEntryForXIndex(28).getVal(), 1e-4);
        assertEquals(0f, bez.getEntryForXIndex(28).getVal(), 1e-4);
        assertEquals(0f, cam.getEntryForXIndex(29).getVal(), 1e-4);
        assertEquals(2f, bez.getEntryForXIndex(29).getVal(), 1e-4);
        assertEquals(0f, cam.getEntryForXIndex(30).getVal(), 1e-4);
        assertEquals(1f, bez.getEntryForXIndex(30).getVal(), 1e-4);
        assertEquals("50.0", text(a, R.id.textViewPrecizion));
        assertEquals("75.0", text(a, R.id.textViewTotalPrecizion));
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(prefs.getLong("precizionFrom", 0))), text(a, R.id.textViewStatFrom));
        long before = System.currentTimeMillis();
        // The reset stores the current time as precizionFrom. No record falls after it, so
        // precision since then shows 0.0 while the total stays 75.0.
        a.findViewById(R.id.buttonNullPrecizion).performClick();
        long from = prefs.getLong("precizionFrom", 0);
        assertTrue(from >= before);
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(from)), text(a, R.id.textViewStatFrom));
        assertEquals("0.0", text(a, R.id.textViewPrecizion));
        assertEquals("75.0", text(a, R.id.textViewTotalPrecizion));
    }

    @Test
    public void sessionsOfOneDayAddUpPerSet() throws Exception {
        // The statistics activity is built directly here, without the menu or a licence.
        Databaze db = new Databaze(RuntimeEnvironment.getApplication());
        db.insertActivity(180000, true, true);
        db.insertActivity(300000, false, true);
        db.insertActivity(240000, true, false);
        // Three days back puts all three sessions at index 27.
        back(db, 3 * DAY);
        BarData data = chart(Robolectric.buildActivity(TupozrakostStatisticActivity.class).setup().get());
        IBarDataSet cam = data.getDataSets().get(0), bez = data.getDataSets().get(1);
        // Sums per set: with CAM 3 + 5 = 8 min, without CAM 4 min.
        assertEquals(8f, cam.getEntryForXIndex(27).getVal(), 1e-4);
        assertEquals(4f, bez.getEntryForXIndex(27).getVal(), 1e-4);
        // over the 7 min limit the CAM bar is red, otherwise green
        assertEquals(Color.RED, cam.getColor(27));
        // Index 26 has no sessions, which is under the limit, so it is green.
        assertEquals(Color.argb(255, 80, 200, 80), cam.getColor(26));
    }
}

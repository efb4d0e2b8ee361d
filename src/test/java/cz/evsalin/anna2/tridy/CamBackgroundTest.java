/*
 * Tests the background feature. BackgroundTimer steps through seven cached sizes, one per minute,
 * and keeps the elapsed total in preferences. SachovniceBilder draws checkered and striped
 * patterns whose cell size depends on densityAvg and the size index. Preferences are written with
 * commit before the objects under test are created or started, so they read the new values.
 */
package cz.evsalin.anna2.tridy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;

import cz.evsalin.anna2.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class CamBackgroundTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);

    /**
     * The elapsed total is preset before the timer is built, so startT resumes from that value.
     */
    private BackgroundTimer start(long elapsed) {
        p.edit().putLong("backTimerAllElapsed", elapsed).commit();
        BackgroundTimer t = new BackgroundTimer(c);
        t.startT();
        return t;
    }

    @Test
    public void timerStepsOneSizeAMinuteOverSevenSizes() throws Exception {
        // Makes AsyncTasks run immediately on the calling thread, so their results exist by the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // cached size i is a bitmap i + 1 px wide
        for (int i = 0; i < 7; i++) {
            // Writes the files "00.png" to "06.png"; each width encodes its index plus one, so the
            // assertions can tell which size was loaded.
            try (OutputStream o = c.openFileOutput("0" + i + ".png", 0)) {
                Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        // 59 s is under one minute, so no step is due; 61 s is past it.
        assertFalse(start(59000).isTimeForNext());
        BackgroundTimer t = start(61000);
        assertTrue(t.isTimeForNext());
        // The current image is size 0 (1 px wide) and the next is size 1 (2 px). The check that
        // follows returns false, so only one step is taken per minute.
        assertEquals(1, t.getCurent().getWidth());
        assertEquals(2, t.getNext().getWidth());
        assertFalse(t.isTimeForNext());

        t.stopT();
        // stopT saves a total that has not gone below the 61 s it started from.
        assertTrue(p.getLong("backTimerAllElapsed", 0) >= 61000);
        t = new BackgroundTimer(c);
        t.startT();
        assertFalse(t.isTimeForNext());
        // Further calls give sizes 2 to 6 (widths 3 to 7) and then wrap back to size 0 (width 1).
        for (int i = 3; i <= 7; i++)
            assertEquals(i, t.getNext().getWidth());
        assertEquals(1, t.getNext().getWidth());
        assertFalse(t.isElapsed());
        // 7 minutes and 1 s exceeds seven one-minute sizes, so after a restart the timer reports
        // that the time has elapsed.
        p.edit().putLong("backTimerAllElapsed", 7 * 60000 + 1000).commit();
        t.startT();
        assertTrue(t.isElapsed());
        assertTrue(t.isTimeForNext());

        // clearT resets the timer, so a fresh start reports nothing elapsed and again begins at
        // size 0.
        t.clearT();
        t.startT();
        assertFalse(t.isElapsed());
        assertFalse(t.isTimeForNext());
        assertEquals(1, t.getCurent().getWidth());

        // after size 6 comes size 0, built anew when it isn't cached: stripes 32 px high
        p.edit().putInt("CAMType", 1).putInt("backTimerIndex", 6).commit();
        t.startT();
        t.getCurent();
        // Pixel (0, 1) lies in the first stripe of the pattern that was built anew, and that
        // stripe is black.
        assertEquals(Color.BLACK, t.getNext().getPixel(0, 1));
    }

    @Test
    public void fourPatternTypes() {
        // 254 dpi works out to exactly 10 px per millimetre, which keeps the expected cell sizes
        // whole.
        p.edit().putFloat("densityAvg", 254).putInt("CAMColor1", Color.BLUE).putInt("CAMColor2", Color.YELLOW).commit();
        SachovniceBilder sb = new SachovniceBilder(c, null);
        // position 6: half cells of 3 px
        Bitmap b = sb.createBackground(6, CAMTypes.SACHOVNICE);
        // 1280 dp at mdpi is 1280 px, the full width of the test screen.
        assertEquals(1280, b.getWidth());
        // Each row is {x, y, expected colour}; colours alternate every 3 px along both axes.
        int[][] sach = {{0, 0, Color.BLACK}, {3, 0, Color.WHITE}, {0, 3, Color.WHITE}, {3, 3, Color.BLACK}, {6, 600, Color.BLACK}, {9, 600, Color.WHITE}};
        for (int[] e : sach)
            assertEquals(e[2], b.getPixel(e[0], e[1]));
        b = sb.createBackground(6, CAMTypes.BARVENA_SACHOVNICE);
        int[][] barevna = {{0, 0, Color.BLACK}, {0, 3, Color.WHITE}, {0, 9, Color.YELLOW}, {0, 21, Color.BLUE}, {3, 0, Color.WHITE}, {3, 6, Color.YELLOW}, {3, 3, Color.BLACK}};
        for (int[] e : barevna)
            assertEquals(e[2], b.getPixel(e[0], e[1]));
        // position 4: bands of 5 px, the same along x
        Bitmap pruhy = sb.createBackground(4, CAMTypes.PRUHY);
        Bitmap barvene = sb.createBackground(4, CAMTypes.BARVENE_PRUHY);
        // Samples every 7th column to show that the bands do not change along x.
        for (int x = 0; x < 1280; x += 7) {
            assertEquals(Color.BLACK, pruhy.getPixel(x, 0));
            assertEquals(Color.WHITE, pruhy.getPixel(x, 5));
            assertEquals(Color.BLACK, pruhy.getPixel(x, 610));
            assertEquals(Color.BLUE, barvene.getPixel(x, 4));
            assertEquals(Color.YELLOW, barvene.getPixel(x, 9));
        }
        // at 600 dpi half a 57 mm cell is wider than half the screen: one cell spans it
        p.edit().putFloat("densityAvg", 600).commit();
        b = sb.createBackground(0, CAMTypes.SACHOVNICE);
        assertEquals(Color.BLACK, b.getPixel(0, 0));
        // At y 700 the colour has changed to white, so the cell boundary lies between the rows
        // checked at 0 and 700.
        assertEquals(Color.WHITE, b.getPixel(0, 700));
    }
}

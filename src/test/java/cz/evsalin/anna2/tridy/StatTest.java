/*
 * Tests two parts of Stat. The maze bitmap from generujBludiste must be one connected region,
 * reachable from the start cell and closed at the edges, for two sizes. The pixel to GL
 * conversions must agree with the matrix GameRender builds. For the second test the renderer's
 * surface callbacks are called directly, and mMVPMatrix is read after one frame.
 */
package cz.evsalin.anna2.tridy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;

import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tupozrakost.games.GameActivity;
import cz.evsalin.anna2.tupozrakost.games.GameMenuActivity;
import cz.evsalin.anna2.tupozrakost.games.GameRender;

import static cz.evsalin.anna2.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class StatTest {

    /** From the start cell every free pixel and every cell is reached, and no way leads out to the edge. */
    @Test
    public void mazeReachesEveryCellFromTheStart() {
        // Only this colour counts as wall; every pixel of any other colour is free.
        int wall = Color.argb(255, 200, 200, 255);
        for (int[] size : new int[][]{{163, 1280, 800}, {37, 301, 203}}) {
            // The cells are centred, and the leftover pixels are split on both sides. For c = 163,
            // w = 1280, h = 800: ox = 139 / 2 = 69, oy = 148 / 2 = 74, and start = (74 + 81) *
            // 1280 + 69 + 81 = 198550, the centre of the top-left cell.
            int c = size[0], w = size[1], h = size[2], ox = w % c / 2, oy = h % c / 2, start = (oy + c / 2) * w + ox + c / 2;
            // The second size leaves odd remainders, so the rounding in the offsets is tested as
            // well.
            Bitmap b = Stat.generujBludiste(c, w, h, wall);
            // The generator records the bitmap size in Stat.widthBl and Stat.heightBL.
            assertEquals(w, Stat.widthBl);
            assertEquals(h, Stat.heightBL);
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            boolean[] seen = new boolean[w * h];
            ArrayDeque<Integer> q = new ArrayDeque<>();
            assertTrue(px[start] != wall);
            seen[start] = true;
            q.add(start);
            int reached = 0, free = 0;
            // Breadth-first flood fill over the four neighbours of each pixel.
            while (!q.isEmpty()) {
                int i = q.poll();
                reached++;
                // A reached pixel on the border fails here. This also keeps i - 1, i + 1, i - w
                // and i + w inside the array and on the same row.
                assertTrue(i % w > 0 && i % w < w - 1 && i / w > 0 && i / w < h - 1);
                for (int j : new int[]{i - 1, i + 1, i - w, i + w})
                    if (!seen[j] && px[j] != wall) {
                        seen[j] = true;
                        q.add(j);
                    }
            }
            for (int p : px)
                free += p != wall ? 1 : 0;
            // If every free pixel was reached, no part of the maze is cut off.
            assertEquals(free, reached);
            // Each cell centre lies c pixels from the next. At 1280 x 800 that makes 7 x 4 centres
            // to check.
            for (int y = 0; y < h / c; y++)
                for (int x = 0; x < w / c; x++)
                    assertTrue(seen[start + y * c * w + x * c]);
        }
    }

    /** Pixels converted by Stat land where the game renderer's camera shows them. */
    @Test
    public void pixelsMapOntoTheGameCamera() throws Exception {
        TestSupport.glEs2();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game", GameMenuActivity.Game.TABLET);
        // The renderer is read from the field render of the view kept in the activity's field cv.
        GameRender r = field(field(Robolectric.buildActivity(GameActivity.class, i).setup().get(), "cv"), "render");
        // The GL thread's calls are made by hand in its order: created, then sized, then one
        // frame, after which the matrix has been built.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1280, 800);
        r.onDrawFrame(null);
        float[] mvp = field(r, "mMVPMatrix");
        // GL x falls as the pixel x grows: pixelXToFloat(p) = (640 - p) / 400, so pixel 0 gives
        // 1.6. GL y works the same way: pixel 0 gives (400 - 0) / 400 = 1.
        assertEquals(0, Stat.pixelXToFloat(640), 0);
        assertEquals(0, Stat.pixelYToFloat(400), 0);
        assertEquals(1.6f, Stat.pixelXToFloat(0), 1e-6);
        assertEquals(1, Stat.pixelYToFloat(0), 1e-6);
        // pixelToFloat turns a length into GL units with the sign of a left-minus-right
        // difference: 200 px become 0.5.
        assertEquals(Stat.pixelXToFloat(100) - Stat.pixelXToFloat(300), Stat.pixelToFloat(200), 1e-6);
        for (float[] p : new float[][]{{0, 0}, {1280, 800}, {640, 400}, {1000, 100}}) {
            float x = Stat.pixelXToFloat(p[0]), y = Stat.pixelYToFloat(p[1]);
            float[] v = new float[4];
            for (int k = 0; k < 4; k++)
                v[k] = mvp[k] * x + mvp[4 + k] * y + mvp[12 + k];
            // After dividing by w, pixel x 0 must land at -1 and 1280 at +1. Pixel y 0 must land
            // at +1 and 800 at -1.
            assertEquals(p[0] / 640 - 1, v[0] / v[3], 1e-4);
            assertEquals(1 - p[1] / 400, v[1] / v[3], 1e-4);
        }
    }
}

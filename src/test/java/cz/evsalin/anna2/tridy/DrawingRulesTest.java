/*
 * Checks three separate rules under Robolectric with the tablet qualifiers: a Strom2D rectangle
 * query is compared with a brute-force scan, a Cara line is checked for dropping points that lie
 * too close together, and Databaze precision sums are checked since a time and in total. The tests
 * share no state. The line test calls Stat.setWidthHeight first because Cara gets its minimum
 * distance in pixels but compares GL coordinates.
 */
package cz.evsalin.anna2.tridy;

import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tridy.objekty.Cara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class DrawingRulesTest {

    @Test
    public void treeFindsExactlyThePointsInTheRectangleEdgesIncluded() {
        // A tree that vytvor never filled answers any query with an empty list.
        assertTrue(new Strom2D<Bod>().najdi(-9, -9, 9, 9).isEmpty());
        // The fixed seed gives the same points and queries on every run, so a failure can be
        // repeated.
        Random rnd = new Random(7);
        ArrayList<Bod> body = new ArrayList<>();
        // integer coordinates, many repeated, so points lie on the query edges
        for (int i = 0; i < 300; i++)
            body.add(new Bod(rnd.nextInt(15), rnd.nextInt(15), 0, i));
        Strom2D<Bod> strom = new Strom2D<>();
        strom.vytvor(body);
        for (int q = 0; q < 200; q++) {
            // Each rectangle has x2 >= x1 and y2 >= y1 and sides of 0 to 4 units, so some are a
            // single line or point and only the inclusive edges can catch the points on them.
            float x1 = rnd.nextInt(15), y1 = rnd.nextInt(15), x2 = x1 + rnd.nextInt(5), y2 = y1 + rnd.nextInt(5);
            HashSet<Bod> ocekavane = new HashSet<>();
            // The expected set comes from the same inclusive comparisons over every point.
            for (Bod b : body)
                if (b.x >= x1 && b.x <= x2 && b.y >= y1 && b.y <= y2)
                    ocekavane.add(b);
            List<Bod> nalezene = strom.najdi(x1, y1, x2, y2);
            // The size is checked as well as the set, because a HashSet would hide a point the
            // tree returned twice.
            assertEquals(ocekavane.size(), nalezene.size());
            assertEquals(ocekavane, new HashSet<>(nalezene));
        }
    }

    @Test
    public void lineSkipsPointsCloserThanTheMinimumToTheLastKeptOne() throws Exception {
        // At 1280 x 800, 400 px make one GL unit (half the height), so the 40 px below become 0.1.
        Stat.setWidthHeight(1280, 800);
        Cara c = new Cara(Color.RED);
        c.setMinDistance(40); // 0.1 GL units
        // Trace with a 0.1 minimum: 0 is kept; 0.06 lies 0.06 from 0 and is dropped; 0.12 lies
        // 0.12 from 0 and is kept; 0.2 lies only 0.08 from 0.12 and is dropped.
        c.putPoint(0, 0);
        c.putPoint(0.06f, 0);
        c.putPoint(0.12f, 0);
        c.putPoint(0.2f, 0);
        List<PointF> body = TestSupport.field(c, "body");
        assertEquals(2, body.size());
        assertEquals(0.12f, body.get(1).x, 0);
        // close() adds the last dropped point, so the line ends where the last input was.
        c.close();
        assertEquals(3, body.size());
        assertEquals(0.2f, body.get(2).x, 0);
    }

    @Test
    public void precisionSumsSinceADateAndInTotal() throws Exception {
        // On an empty database the record holds 0 points and 0 % and does not divide by zero.
        Databaze db = new Databaze(RuntimeEnvironment.getApplication());
        ActivityPrecizionRecord r = db.getPrecizionPercentRecord();
        assertEquals(0, r.points);
        assertEquals(0f, r.percentPrecizion, 0);
        // The first argument counts into points and the second into right: 4 + 6 = 10 points and 1
        // + 6 = 7 right, which gives 70 % in total.
        db.insertPrecAct(4, 1);
        // od lies after the first insert, and the 2 ms sleep puts the second insert after od, so
        // the query from od sees only the 6 of 6 record.
        long od = System.currentTimeMillis() + 1;
        Thread.sleep(2);
        db.insertPrecAct(6, 6);
        r = db.getPrecizionPercentRecord(od);
        assertEquals(6, r.points);
        assertEquals(6, r.right);
        assertEquals(100f, r.percentPrecizion, 0.01);
        r = db.getPrecizionPercentRecord();
        assertEquals(10, r.points);
        assertEquals(7, r.right);
        assertEquals(70f, r.percentPrecizion, 0.01);
    }
}

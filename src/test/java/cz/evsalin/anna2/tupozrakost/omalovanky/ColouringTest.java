/*
 * Tests the colouring feature on a tablet configuration: the pattern menu, the GL drawing screen,
 * the precision and session records, the camera timer and the dialog shown without OpenGL ES 2. GL
 * work is driven by hand: the renderer is taken from the activity by reflection and given a
 * 1280×800 surface, and each touch is followed by running the GL thread's queued events on the
 * test thread. AsyncTasks run inline, so the menu's loading and the record writes are done before
 * the assertions read them. Each test builds the menu first, because start() and the drawing
 * helpers read the fields it sets.
 */
package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tridy.ActivityPrecizionRecord;
import cz.evsalin.anna2.tridy.ActivityRecord;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.games.GameActivity;
import cz.evsalin.anna2.tupozrakost.games.GameMenuActivity;

import static cz.evsalin.anna2.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class ColouringTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The Databaze from licence(1) is the one the tests later query for precision and activity
     * records.
     */
    private final Databaze db = TestSupport.licence(1);
    /**
     * These three are filled by menu() and drawing(); start(), touch() and tap() fail with a null
     * field if called before them.
     */
    private ClasicDrowingMenuActivity menu;
    private MrizkaContentView cv;
    private MrizkaRenderer r;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so their results exist without extra idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // withoutGlEs2BothScreensShowTheDialog replaces this device configuration with ES 1.0
        // after setUp.
        TestSupport.glEs2();
    }

    /** The colouring menu with paterne1, then paterne0 chosen. */
    private ViewGroup menu() {
        menu = Robolectric.buildActivity(ClasicDrowingMenuActivity.class).setup().get();
        // Idling lets the pattern grid fill before its children are read.
        TestSupport.idle();
        ViewGroup grid = menu.findViewById(R.id.gridLayoutPaterns);
        // Clicking child 1's image chooses paterne1 first and ticking child 0's box adds paterne0
        // second, which is why choicePaterns is [paterne1, paterne0].
        grid.getChildAt(1).findViewById(R.id.imageViewPatern).performClick();
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBoxChoice)).setChecked(true);
        return grid;
    }

    private Intent start(int button) {
        menu.findViewById(button).performClick();
        // Each call takes the launched Intent off the queue, so it returns only the launch caused
        // by this click.
        return shadowOf(menu).getNextStartedActivity();
    }

    private Intent bludiste() {
        // Built without an Intent; the returned Intent from the maze tile is what launches
        // GameActivity in the later tests.
        GameMenuActivity m = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        m.findViewById(R.id.includeBludiste).findViewById(R.id.relativeLayout).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** Colouring from the menu's Intent; the test then plays the GL thread. */
    private ActivityController<ClasicDrowingActivity> drawing(Intent i) throws Exception {
        ActivityController<ClasicDrowingActivity> ac = Robolectric.buildActivity(ClasicDrowingActivity.class, i).setup();
        // contentView, r and later mGLThread are read by reflection, so renaming them in the app
        // breaks these helpers.
        cv = field(ac.get(), "contentView");
        r = field(cv, "r");
        ShadowGLSurfaceView.reset();
        // The callbacks run on the test thread with null GL objects; the 1280×800 size sets the
        // screen space that every touch coordinate below uses.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1280, 800);
        return ac;
    }

    /** A touch, then what it queued for the GL thread. */
    private void touch(int action, float x, float y) throws Exception {
        cv.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Drains the events onTouchEvent queued for the GL thread and runs them here in queue
        // order.
        List<Runnable> q = field(field(cv, "mGLThread"), "mEventQueue");
        while (!q.isEmpty())
            q.remove(0).run();
    }

    private void tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void menuShowsPatternsAndStartsWithTheChoice() {
        ViewGroup grid = menu();
        assertEquals(3, grid.getChildCount());
        ImageView third = grid.getChildAt(2).findViewById(R.id.imageViewPatern);
        assertNotNull(((BitmapDrawable) third.getDrawable()).getBitmap());
        // Two clicks on the third pattern must leave it out of the choice: the extras below still
        // list only paterne1 and paterne0.
        third.performClick();
        third.performClick();
        Intent i = start(R.id.startButton);
        assertEquals(ClasicDrowingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList("paterne1", "paterne0"), i.getStringArrayListExtra("choicePaterns"));
        assertEquals(Arrays.asList("paterne0", "paterne1", "paterne2"), i.getStringArrayListExtra("paterns"));
        assertTrue(i.getBooleanExtra("withPatern", true));
        // With a default of true, this passes only if the Intent carries withPatern set to false.
        assertFalse(start(R.id.buttonWithoutPatern).getBooleanExtra("withPatern", true));

        RoboMenu m = new RoboMenu(menu);
        menu.onCreateOptionsMenu(m);
        menu.onOptionsItemSelected(m.findItem(R.id.action_info));
        TestSupport.idle();
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("setings"));
    }

    @Test
    public void drawingColoursThePatternAndStoresPrecision() throws Exception {
        menu();
        ActivityController<ClasicDrowingActivity> ac = drawing(start(R.id.startButton));
        tap(1220, 220); // third colour button: blue
        // paterne1 is a square, its corners at pixels 336 and 944
        Obrazec ctverec = field(r, "vzor");
        // the GL thread runs the stroke's three queued tasks only after the UP
        cv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 336, 96, 0));
        cv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 944, 96, 0));
        touch(MotionEvent.ACTION_UP, 944, 96);
        r.onDrawFrame(null);
        // the top edge has a point every 80/27 units, and every one of them is coloured
        assertEquals(28, ctverec.getPocetVybarvenych());
        FloatBuffer strip = TestSupport.<List<FloatBuffer>>field(ctverec, "cary").get(0);
        // vertex 54 ends the 14th segment, mid-edge (r, g, b from float 272); vertex 110, on the right edge, is not reached
        assertEquals(Arrays.asList(0f, 0f, 1f), Arrays.asList(strip.get(272), strip.get(273), strip.get(274)));
        // Floats are five per vertex with red at offset 2, so vertex 110 starts its colour at 110
        // × 5 + 2 = 552; red staying 1 means it is not the blue (0, 0, 1).
        assertEquals(1f, strip.get(552), 0);

        tap(60, 60); // info: the next pattern
        // Switching to the next pattern stores a precision record for the square.
        ActivityPrecizionRecord pr = db.getPrecizionPercentRecord();
        assertEquals(6, pr.points);
        assertEquals(3, pr.right);
        r.onDrawFrame(null);
        Obrazec kruh = field(r, "vzor");
        assertNotSame(ctverec, kruh);
        // The new pattern must match paterne0 parsed by the same Obrazec constructor, compared by
        // point count.
        assertEquals(new Obrazec(Stat.stringFromResourceRawSvg(app, "paterne0"), 0).getPointCount(), kruh.getPointCount());

        // The stroke on the second pattern is stored only when the activity pauses.
        touch(MotionEvent.ACTION_DOWN, 640, 400);
        touch(MotionEvent.ACTION_UP, 944, 400);
        ac.pause();
        ac.resume().pause(); // nothing drawn since the last record
        // The totals grew from 6 and 3 to 8 and 5, so the second stroke added 2 points, both
        // right.
        pr = db.getPrecizionPercentRecord();
        assertEquals(8, pr.points);
        assertEquals(5, pr.right);
    }

    @Test
    public void pathsAndLinesLieWhereTheSvgDrawsThem() throws Exception {
        menu();
        drawing(start(R.id.startButton));
        // a lone move, which makes no strip; pairs after a move, then a relative move after a close;
        // a line whose cap attribute holds the word line
        r.setNewPatern("<svg width=\"100\" height=\"100\"><path d=\"m 50,50\" />"
                + "<path d=\"m 10,10 80,0 l 0,80 z m 10,10 l 20,0\" />"
                + "<line x1=\"10\" y1=\"90\" x2=\"50\" y2=\"90\" stroke-linecap=\"round\" />"
                + "<line x1=\"60\" y1=\"90\" x2=\"90\" y2=\"90\" /></svg>");
        // A frame is drawn so the renderer takes up the pattern set above before vzor is read.
        r.onDrawFrame(null);
        Obrazec o = field(r, "vzor");
        assertEquals(72, o.getPointCount());
        // Svg units map to the screen as x·7.6+260 and y·7.6+20, so (50,10) gives (640,96); the
        // same mapping puts the square's corners, x 10 and 90, at 336 and 944.
        tap(640, 96); // (50,10), on the line-to after the move
        tap(488, 172); // (30,20), on the subpath that starts at (20,20)
        tap(830, 704); // (75,90), on the second line
        assertEquals(6, o.getSpravne());
    }

    @Test
    public void camFadesToTheNextSizeAMinuteAndEndsAfterSeven() throws Exception {
        // 61 s is stored before the activity starts, so its first frame already sees the timer
        // past one minute.
        p.edit().putLong("backTimerAllElapsed", 61000).commit();
        menu();
        ActivityController<ClasicDrowingActivity> ac = drawing(start(R.id.startButton));
        r.onDrawFrame(null);
        assertTrue(field(r, "zmena"));
        // One frame is enough for the renderer to flag a change, the app timer to move to index 1
        // and 01.png to appear among the app's files.
        assertEquals(1, (int) field(App.getTimer(), "curentIndex"));
        assertTrue(Arrays.asList(app.fileList()).contains("01.png"));
        assertFalse(ac.get().isCamHiden());

        ac.pause();
        // Written between pause and resume, so the resumed screen sees 7 min 1 s and hides the
        // camera.
        p.edit().putLong("backTimerAllElapsed", 7 * 60000 + 1000).commit();
        ac.resume();
        r.onDrawFrame(null);
        assertTrue(ac.get().isCamHiden());
        // Counted over the whole time range: exactly one stored session has cam off.
        int bezCam = 0;
        for (ActivityRecord a : db.getActivityRecords(0, Long.MAX_VALUE))
            bezCam += a.cam ? 0 : 1;
        assertEquals(1, bezCam);
    }

    @Test
    public void pausingStoresTheSessions() throws Exception {
        menu();
        Intent kresleni = start(R.id.startButton);
        // The maze session is opened and paused before the drawing starts, so two separate
        // sessions are stored.
        ActivityController<GameActivity> hra = Robolectric.buildActivity(GameActivity.class, bludiste()).setup();
        // Each session is kept open at least 30 ms, which the duration check below needs.
        Thread.sleep(30);
        hra.pause();
        ActivityController<ClasicDrowingActivity> ac = drawing(kresleni);
        Thread.sleep(30);
        ac.pause();
        List<ActivityRecord> rows = db.getActivityRecords(0, Long.MAX_VALUE);
        assertEquals(2, rows.size());
        // The two rows must belong to different games.
        assertTrue(rows.get(0).game != rows.get(1).game);
        long sum = 0;
        for (ActivityRecord a : rows) {
            assertTrue(a.cam && a.duration >= 30);
            sum += a.duration;
        }
        // The stored total time must cover both session durations.
        assertTrue(p.getLong("timeElapsed", 0) >= sum);
    }

    @Test
    public void withoutGlEs2BothScreensShowTheDialog() throws Exception {
        ConfigurationInfo gl1 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x10000 means OpenGL ES
        // 1.0.
        gl1.reqGlEsVersion = 0x10000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl1);
        menu();
        for (ActivityController<?> ac : Arrays.asList(Robolectric.buildActivity(GameActivity.class, bludiste()),
                Robolectric.buildActivity(ClasicDrowingActivity.class, start(R.id.startButton)))) {
            ac.setup();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(TestSupport.string(R.string.nepodpora_opengl), shadowOf(d).getMessage().toString());
            // Pressing the positive button must finish the activity once the looper runs.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertTrue(ac.get().isFinishing());
            ac.pause();
        }
    }
}

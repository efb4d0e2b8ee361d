/*
 * Plays each game through GameActivity without a real GL thread. start() opens a game from its
 * tile in GameMenuActivity, calls the renderer's surface callbacks by hand at 1280 x 800, and
 * returns the game object in the renderer's field hra. Touches go through insertPointLine and then
 * insertLine, and frames through onDrawFrame. frame() presses the end dialog's button and keeps
 * the Intent that follows, and relaunched() checks its game, level and dialog texts. Private game
 * state is read and set by reflection to steer a game or move its clock on. Some loops sleep
 * between touches or frames so that real time passes between them.
 */
package cz.evsalin.anna2.tupozrakost.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tridy.Asteroid;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tridy.objekty.Kruh;
import cz.evsalin.anna2.tupozrakost.games.bludiste.GameBludiste;

import static cz.evsalin.anna2.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class GameActivityTest {

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameRender render;
    /**
     * next and dialog are set by frame() and read by relaunched().
     */
    private Intent next;
    private AlertDialog dialog;

    /** Clicks the tile in the game menu, starts GameActivity with its Intent and plays the GL thread's part. */
    private <T> T start(int tile) throws Exception {
        TestSupport.licence(1);
        TestSupport.glEs2();
        GameMenuActivity menu = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        // The click goes to relativeLayout inside the tile's include.
        menu.findViewById(tile).findViewById(R.id.relativeLayout).performClick();
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        activity = controller.get();
        // The renderer is the field render of the view in the activity's field cv.
        render = field(field(activity, "cv"), "render");
        render.onSurfaceCreated(null, null);
        // All pixel coordinates in these tests assume this 1280 x 800 surface.
        render.onSurfaceChanged(null, 1280, 800);
        return field(render, "hra");
    }

    private void touch(int action, float x, float y) {
        // Each event is inserted and the line handled at once, so the game state has changed when
        // touch() returns.
        render.insertPointLine(MotionEvent.obtain(0, 0, action, x, y, 0));
        render.insertLine();
    }

    /** One frame; true once the end dialog shows and its button has relaunched GameActivity. */
    private boolean frame() {
        render.onDrawFrame(null);
        TestSupport.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog yet, or a closed one, means the game is still running.
        if (dialog == null || !dialog.isShowing())
            return false;
        // Nothing may start before the button, so the relaunch is the button's doing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        next = shadowOf(activity).getNextStartedActivity();
        return next != null;
    }

    private void relaunched(GameMenuActivity.Game game, int level, String title, String message) {
        assertNotNull(next);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(game, next.getSerializableExtra("game"));
        assertEquals(level, next.getIntExtra("level", 0));
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared in the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void mazeSolvedByTouchesAsksForTheNextMap() throws Exception {
        GameBludiste g = start(R.id.includeBludiste);
        // obtiznost is used as the cell size in pixels; cells are indexed row by row, cols per
        // row.
        int c = field(g, "obtiznost"), cols = 1280 / c, n = cols * (800 / c);
        // zacatek is the centre of cell 0, so half a cell back is the grid's top-left corner.
        int ox = g.zacatek.x - c / 2, oy = g.zacatek.y - c / 2;
        int[] prev = new int[n];
        Arrays.fill(prev, -1);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        q.add(0);
        while (!q.isEmpty()) {
            int i = q.poll();
            // Left is dropped in column 0 and right in the last column, so no move wraps to
            // another row. Up and down are range-checked below.
            for (int j : new int[]{i % cols > 0 ? i - 1 : -1, (i + 1) % cols > 0 ? i + 1 : -1, i - cols, i + cols})
                if (j > 0 && j < n && prev[j] < 0 && g.obrazek.getPixel(ox + (i % cols + j % cols + 1) * c / 2, oy + (i / cols + j / cols + 1) * c / 2) == Color.WHITE) {
                    prev[j] = i;
                    q.add(j);
                }
        }
        // A touch 2 px inside the start cell's left edge starts the line at the cell's centre.
        touch(MotionEvent.ACTION_MOVE, ox + 2, g.zacatek.y);
        assertEquals(g.zacatek.x, (float) field(g, "lastX"), 0);
        List<Integer> path = new ArrayList<>();
        // Walks back from the last cell, bottom right, to cell 0 and builds the route in forward
        // order.
        for (int i = n - 1; i > 0; i = prev[i])
            path.add(0, i);
        for (int i : path)
            touch(MotionEvent.ACTION_MOVE, ox + i % cols * c + c / 2, oy + i / cols * c + c / 2);
        assertEquals(GameEvent.BLUDISTE_DOKONCENO, g.getEvent());
        frame();
        // Finishing a maze relaunches level 0 with the next map.
        relaunched(GameMenuActivity.Game.BLUDISTE, 0, "Konec", "Pokračuj další mapou.");
    }

    @Test
    public void tabletSlidersHitFiveTargetsForTheNextLevel() throws Exception {
        Object g = start(R.id.includeMalovani);
        // Up to 20 rounds, stopping once the end dialog has relaunched the game.
        for (int i = 0; i < 20 && !frame(); i++) {
            PointF p = ((Kruh) field(g, "cil")).getPoint();
            // The left-edge touch carries the target's x scaled by 800 / 1280, and the right-edge
            // touch its y unchanged.
            touch(MotionEvent.ACTION_MOVE, 20, p.x * 800 / 1280);
            Thread.sleep(26);
            touch(MotionEvent.ACTION_MOVE, 1260, p.y);
            Thread.sleep(26);
        }
        relaunched(GameMenuActivity.Game.TABLET, 1, "Level 1 dokončen", "Pokračuj dalším levelem.");
    }

    @Test
    public void snakeTurnedIntoItselfRestartsTheLevel() throws Exception {
        Object g = start(R.id.includeHad);
        // POSUN is the step the touches are measured in; smerPohybu is waited on until it is
        // empty.
        float p = field(g, "POSUN");
        List<?> path = field(g, "smerPohybu");
        // The first tap lies 3 steps below; frames run until the queued moves are used up.
        touch(MotionEvent.ACTION_DOWN, 200, 200 + 3 * p);
        for (int i = 0; i < 100 && !path.isEmpty(); i++) {
            frame();
            Thread.sleep(10);
        }
        // The second tap leads back across the snake's own body, so it bites itself and level 0
        // starts again.
        touch(MotionEvent.ACTION_DOWN, 200 + p, 200 - 2 * p);
        for (int i = 0; i < 100 && !frame(); i++)
            Thread.sleep(10);
        assertEquals(GameEvent.HAD_SE_SNEDL, ((GamePrototipe) g).getEvent());
        relaunched(GameMenuActivity.Game.HAD, 0, "Au!", "Had se kousl do ocasu.");
    }

    /** The UI thread may run the posted dialog before the GL thread goes on: the finished level still leads on. */
    @Test
    public void levelFinishedWhileTheUiThreadRunsTheDialogAtOnceRelaunchesTheNextLevel() throws Exception {
        Object g = start(R.id.includeHad);
        set(field(activity, "cv"), "handler", new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message m, long when) {
                m.getCallback().run();
                return true;
            }
        });
        set(g, "pocetKSnedeni", 0);
        touch(MotionEvent.ACTION_DOWN, 200, 200 + 3 * (float) field(g, "POSUN"));
        for (int i = 0; i < 100 && !frame(); i++)
            Thread.sleep(10);
        relaunched(GameMenuActivity.Game.HAD, 1, TestSupport.string(R.string.dokoncen_level), TestSupport.string(R.string.pokracovat_v_dalsim_kole));
    }

    @Test
    public void eachPauseAddsItsSessionToThePlayTime() throws Exception {
        start(R.id.includeBludiste);
        // Each pause after 300 ms adds its session, so two of them give at least 600 ms in
        // timeElapsed.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            controller.pause().resume();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("timeElapsed", 0) >= 600);
    }

    /** Moves the game's clock 300 ms on: the asteroids fall as far and the game checks them. */
    private void later(Object g) throws Exception {
        for (Asteroid a : TestSupport.<List<Asteroid>>field(g, "asteroidy")) {
            long cas = field(a, "cas");
            // Asteroids whose cas is 0 are left as they are.
            if (cas != 0)
                set(a, "cas", cas - 300);
        }
        set(g, "casZmeny", 0L);
    }

    @Test
    public void asteroidsPushedAsideFinishTheLevel() throws Exception {
        Object g = start(R.id.includeOdstrkovani);
        List<Asteroid> all = field(g, "asteroidy");
        for (int i = 0; i < 500 && !frame(); i++) {
            // The list is copied because the game may change it during the touches.
            for (Asteroid a : new ArrayList<>(all)) {
                // Each asteroid is pushed out to the near side: to x 150 if left of centre, else
                // to 1130.
                int x = a.getX() < 640 ? 150 : 1130;
                // Only asteroids on screen and within 400 px of the centre are dragged, and only
                // if no other asteroid covers their point, so the touch grabs the right one.
                if (a.getY() > 0 && Math.abs(a.getX() - 640) < 400 && all.stream().noneMatch(b -> b != a && b.contains(a.getX(), a.getY()))) {
                    touch(MotionEvent.ACTION_DOWN, a.getX(), a.getY());
                    touch(MotionEvent.ACTION_MOVE, x, a.getY());
                    touch(MotionEvent.ACTION_UP, x, a.getY());
                    assertEquals(x, a.getX(), 1);
                }
            }
            later(g);
        }
        relaunched(GameMenuActivity.Game.ODSTRKOVANI_METEORU, 1, "Kolo dokončeno", "Pokračuj dalším kolem.");
    }

    /** Moves the base away from (or under) the falling asteroid before each frame. */
    private void fallingAsteroids(boolean away) throws Exception {
        Object g = start(R.id.includeMeteory);
        for (int i = 0; i < 500 && !frame(); i++) {
            Asteroid a = TestSupport.<List<Asteroid>>field(g, "asteroidy").get(0);
            // Away: the base goes to the far side, 1100 or 180. Under: it follows the asteroid's
            // x, kept between 50 and 1230.
            int x = away ? a.getX() < 640 ? 1100 : 180 : Math.max(50, Math.min(1230, a.getX()));
            // Touches down on the base's current centre, then drags it along y 790.
            touch(MotionEvent.ACTION_DOWN, ((Ctverec) field(g, "zakladna")).getRect().centerX(), 790);
            touch(MotionEvent.ACTION_MOVE, x, 790);
            assertEquals(x, ((Ctverec) field(g, "zakladna")).getRect().centerX(), 1);
            later(g);
        }
        assertEquals(away ? GameEvent.DOKONCEN_LEVEL : GameEvent.SRAZKA, ((GamePrototipe) g).getEvent());
        relaunched(GameMenuActivity.Game.METEORY_PADAJICI, away ? 1 : 0, away ? "Kolo dokončeno" : "Konec",
                away ? "Pokračuj dalším kolem." : "Meteorit narazil do základny. Hra začne znovu.");
    }

    @Test
    public void baseMovedAwayFromFallingAsteroidsFinishesTheLevel() throws Exception {
        fallingAsteroids(true);
    }

    @Test
    public void baseUnderAFallingAsteroidIsHitAndTheLevelRestarts() throws Exception {
        fallingAsteroids(false);
    }

    /** Whether the game lets the line go straight from one pixel to another: no drawn line (2) on the way. */
    private static boolean free(short[][] m, int x0, int y0, int x1, int y1) {
        // n steps along the longer axis. From (0, 0) to (8, 4) step i samples (i, i / 2). Steps 0
        // and 1 are skipped, so the pixels at and next to the start, which lie on the line already
        // drawn, don't block it.
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 2; i <= n; i++)
            if (m[(int) (y0 + (float) (y1 - y0) / n * i)][(int) (x0 + (float) (x1 - x0) / n * i)] == 2)
                return false;
        return true;
    }

    /** A path search on a 4 px grid (index y * 320 + x) through what free() allows. */
    private static List<Integer> route(short[][] m, int s, int goal) {
        // 320 x 200 cells of 4 px cover the 1280 x 800 surface.
        int[] prev = new int[320 * 200];
        Arrays.fill(prev, -1);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        q.add(s);
        // Breadth-first, so the first route found has the fewest grid steps, and the search stops
        // once the goal is reached.
        while (!q.isEmpty() && prev[goal] < 0) {
            int i = q.poll();
            for (int d = 0; d < 9; d++) {
                // d from 0 to 8 gives dx and dy from -1 to 1, the eight neighbours and the cell
                // itself.
                int x = i % 320 + d % 3 - 1, y = i / 320 + d / 3 - 1, j = y * 320 + x;
                if (x >= 0 && x < 320 && y >= 0 && y < 200 && prev[j] < 0 && free(m, i % 320 * 4, i / 320 * 4, x * 4, y * 4)) {
                    prev[j] = i;
                    q.add(j);
                }
            }
        }
        // null when no route exists through the allowed cells.
        if (prev[goal] < 0)
            return null;
        List<Integer> path = new ArrayList<>();
        for (int i = goal; i != s; i = prev[i])
            path.add(0, i);
        return path;
    }

    private boolean move(Object g, int i) throws Exception {
        // The 11 ms pause puts real time between consecutive moves.
        Thread.sleep(11);
        touch(MotionEvent.ACTION_MOVE, i % 320 * 4, i / 320 * 4);
        // The move counts only if the game took it, that is if lastX and lastY are now the touched
        // point.
        return (float) field(g, "lastX") == i % 320 * 4 && (float) field(g, "lastY") == i / 320 * 4;
    }

    /**
     * Draws on to the current target: a stroke inside its area if the line ends there, else a route
     * kept 6 px off the drawn lines and the edges where it can be, in as few straight moves as the game allows.
     */
    private void drawOn(Object g) throws Exception {
        short[][] m = field(g, "maticePovoleni"), d = new short[800][1280];
        // Every drawn pixel, and every pixel within 6 px of an edge, blocks a 13 x 13 square
        // around it. A drawn pixel at (100, 100) blocks x and y from 94 to 106; fill's end index x
        // + 7 is exclusive.
        for (int y = 0; y < 800; y++)
            for (int x = 0; x < 1280; x++)
                if (m[y][x] == 2 || x < 6 || y < 6 || x > 1273 || y > 793)
                    for (int yy = Math.max(0, y - 6); yy <= Math.min(799, y + 6); yy++)
                        Arrays.fill(d[yy], Math.max(0, x - 6), Math.min(1280, x + 7), (short) 2);
        // The target now due is cile at index indexAktualniZnacky.
        Kruh t = TestSupport.<List<Kruh>>field(g, "cile").get(field(g, "indexAktualniZnacky"));
        float lx = field(g, "lastX"), ly = field(g, "lastY");
        // Grid indices of the line's end and of the target centre, the latter rounded to the
        // nearest cell.
        int a = (int) ly / 4 * 320 + (int) lx / 4, goal = Math.round(t.getY() / 4) * 320 + Math.round(t.getX() / 4);
        // Within 6 px of the target, one stroke to the cell two to the right, 8 px on, ends inside
        // it.
        if (Math.hypot(lx - goal % 320 * 4, ly - goal / 320 * 4) < 6) {
            move(g, goal + 2);
            return;
        }
        List<Integer> path = route(d, a, goal);
        // If the padded map has no route, the plain matrix is used, and d = m makes the
        // straight-line checks below use it too.
        if (path == null)
            path = route(d = m, a, goal);
        assertNotNull("route", path);
        for (int k = 0; k < path.size(); k++) {
            int e = path.size() - 1;
            // From the current point, the farthest route cell reachable in a straight free line is
            // chosen, so the line takes few moves.
            while (e > k && !free(d, a % 320 * 4, a / 320 * 4, path.get(e) % 320 * 4, path.get(e) / 320 * 4))
                e--;
            // Stops as soon as the game refuses a move.
            if (!move(g, a = path.get(k = e)))
                return;
        }
    }

    @Test
    public void lineThroughTheTargetsInOrderAsksForTheNextMapButMayNotCrossItself() throws Exception {
        Object g = start(R.id.includeProtahovani);
        for (int i = 0; i < 100 && !frame(); i++)
            drawOn(g);
        assertEquals(GameEvent.DOKONCENO, ((GamePrototipe) g).getEvent());
        relaunched(GameMenuActivity.Game.PROTAHOVANI, 0, "Konec", "Pokračuj další mapou.");
        short[][] m = field(g, "maticePovoleni");
        float lx = field(g, "lastX");
        int p = 0;
        // Looks for a pixel more than 20 px from the line's end whose 3 x 3 block sums to 18, all
        // nine marked 2, so it lies inside the drawn line. p stays 0 only when none is found,
        // since y starts at 1.
        for (int y = 1; p == 0 && y < 799; y++)
            for (int x = 1; p == 0 && x < 1279; x++) {
                int n = 0;
                for (int k = 0; k < 9; k++)
                    n += m[y + k / 3 - 1][x + k % 3 - 1];
                if (n == 18 && Math.abs(x - lx) > 20)
                    p = y * 1280 + x;
            }
        assertNotEquals(0, p);
        Thread.sleep(11);
        // A move onto the line's own pixels is refused and lastX stays put, so the line may not
        // cross itself.
        touch(MotionEvent.ACTION_MOVE, p % 1280, p / 1280);
        assertEquals(lx, field(g, "lastX"), 0);
    }

    /** The view grows wider (system bars hidden, or turned); then the finger goes on past its edge. */
    @Test
    public void lineDrawnIntoAWiderViewStopsAtItsEdge() throws Exception {
        Object g = start(R.id.includeProtahovani);
        // The surface grows to 1400 x 790 after the game has started.
        render.onSurfaceChanged(null, 1400, 790);
        float y = field(g, "lastY");
        Thread.sleep(11);
        touch(MotionEvent.ACTION_MOVE, 1390, y);
        // 1390 px is inside the new width, past the old 1280, and is accepted.
        assertEquals(1390f, field(g, "lastX"), 0);
        Thread.sleep(11);
        touch(MotionEvent.ACTION_MOVE, 1450, y);
        // 1450 px lies past the new edge, so the line stays at 1390.
        assertEquals(1390f, field(g, "lastX"), 0);
    }

}

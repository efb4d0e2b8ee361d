/*
 * Walks the real navigation on a tablet configuration: the tupozrakost menu starts the game menu,
 * each of its six tiles must show its own help text and start GameActivity with the matching Game
 * value, and the info action must open the settings dialog.
 */
package cz.evsalin.anna2.tupozrakost.games;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tupozrakost.DialogSetings;
import cz.evsalin.anna2.tupozrakost.MenuTupozrakostActivity;
import cz.evsalin.anna2.tupozrakost.games.GameMenuActivity.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class GameMenuActivityTest {

    @Test
    public void tilesStartGamesAndShowInfoActionOpensSettings() {
        TestSupport.licence(1);
        // A density average is stored before any activity is built, so the screens start with this
        // value already in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putFloat("densityAvg", 160).commit();
        MenuTupozrakostActivity menu = Robolectric.buildActivity(MenuTupozrakostActivity.class).setup().get();
        menu.startGames(null);
        // The game menu is built from the Intent the tupozrakost menu actually started, so it gets
        // whatever extras startGames put there.
        GameMenuActivity a = Robolectric.buildActivity(GameMenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The three arrays are parallel by index: tile, help string and expected Game must stay in
        // the same order.
        int[] tiles = {R.id.includeBludiste, R.id.includeMalovani, R.id.includeHad, R.id.includeOdstrkovani, R.id.includeProtahovani, R.id.includeMeteory};
        int[] infos = {R.string.info_bludiste, R.string.info_malovani, R.string.info_had, R.string.info_odstrkavani, R.string.info_protahovani, R.string.info_meteory};
        Game[] games = {Game.BLUDISTE, Game.TABLET, Game.HAD, Game.ODSTRKOVANI_METEORU, Game.PROTAHOVANI, Game.METEORY_PADAJICI};
        for (int i = 0; i < 6; i++) {
            View tile = a.findViewById(tiles[i]);
            tile.findViewById(R.id.imageButtonGameHelp).performClick();
            // Running the looper shows the help dialog before its message is read.
            TestSupport.idle();
            assertEquals(TestSupport.string(infos[i]), TestSupport.dialogMessage());
            tile.findViewById(R.id.relativeLayout).performClick();
            // Reading the next started Intent also takes it off the queue, so each pass sees only
            // its own tile's launch.
            Intent game = shadowOf(a).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals(games[i], game.getSerializableExtra("game"));
        }
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        assertTrue(a.onOptionsItemSelected(m.findItem(R.id.action_info)));
        TestSupport.idle();
        // The dialog is found by its fragment tag, spelled setings in the app.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("setings") instanceof DialogSetings);
    }
}

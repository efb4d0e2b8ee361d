/*
 * Drives the settings dialog that GameMenuActivity opens from its action bar, using its widgets
 * the way a user would. One test checks that OK writes the edited values to the default shared
 * preferences and also sets Stat and the App timer. The other checks that Cancel writes nothing
 * and that only the accepted code raises the stored level. Rows are recognised by the widget they
 * hold, so the row strings can be compared with SettingList's order.
 */
package cz.evsalin.anna2.tupozrakost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.games.GameMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class DialogSetingsTest {

    /**
     * These are the preferences the dialog writes, so a key that is absent shows that nothing was
     * saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the settings from the game menu's action bar; returns the dialog's view. */
    private static View open(GameMenuActivity a) {
        // The activity's own onCreateOptionsMenu fills the menu, so the item action_info exists
        // and can be selected.
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(R.id.action_info));
        // Lets the queued fragment work run, so the fragment with tag "setings" and its view exist
        // for the lookup.
        TestSupport.idle();
        return a.getSupportFragmentManager().findFragmentByTag("setings").getView();
    }

    /** Row kinds: W switch, S slider, C colour, P spinner, E code field. */
    private static String kinds(View v) {
        TableLayout t = v.findViewById(R.id.TableViewSettings);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < t.getChildCount(); i++) {
            View r = t.getChildAt(i);
            // The first id found decides the letter, and a row holding none of them counts as the
            // code field E.
            b.append(r.findViewById(R.id.switchSetting) != null ? 'W' : r.findViewById(R.id.seekBarSetting) != null ? 'S'
                    : r.findViewById(R.id.buttonSettingColor) != null ? 'C' : r.findViewById(R.id.spinnerSetting) != null ? 'P' : 'E');
        }
        return b.toString();
    }

    private static void slide(View v, int row, int value) {
        SeekBar s = ((TableLayout) v.findViewById(R.id.TableViewSettings)).getChildAt(row).findViewById(R.id.seekBarSetting);
        // setProgress alone does not end a drag, so onStopTrackingTouch is then called the way a
        // released finger would.
        s.setProgress(value);
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
    }

    private static void press(View v, int button) {
        v.findViewById(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void okAppliesTheProfiSettings() throws Exception {
        // With level 1 the rows follow SettingList level 1: row 0 turnCAMoff, 2 CAMSize, 4
        // lineWidth, 6 lineColor, 9 CAMType.
        TestSupport.licence(1);
        // backTimerIndex is stored so the test can see that OK removes it after CAMSize changes.
        prefs.edit().putInt("userAutorizationLvl", 1).putInt("backTimerIndex", 5).commit();
        GameMenuActivity a = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        View v = open(a);
        assertEquals("WWSSSSCCCP", kinds(v));
        TableLayout t = v.findViewById(R.id.TableViewSettings);
        ((Switch) t.getChildAt(0).findViewById(R.id.switchSetting)).setChecked(true);
        slide(v, 2, 3);
        slide(v, 4, 2);
        // Progress 2 for lineWidth shows in Stat.STROKE_WIDTH_MM as 4 as soon as the slider is
        // released, before OK.
        assertEquals(4f, Stat.STROKE_WIDTH_MM, 1e-4);
        ((Spinner) t.getChildAt(9).findViewById(R.id.spinnerSetting)).setSelection(2);
        // The colour row opens its own dialog, and its positive button accepts the colour, which
        // ends up stored as red.
        t.getChildAt(6).findViewById(R.id.buttonSettingColor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Edited values are held in the dialog and written only on OK.
        assertFalse(prefs.contains("CAMSize"));
        press(v, R.id.buttonOk);
        assertTrue(prefs.getBoolean("turnCAMoff", false));
        assertEquals(3, prefs.getInt("CAMSize", 0));
        assertEquals(2, prefs.getInt("lineWidth", 0));
        assertEquals(2, prefs.getInt("CAMType", 0));
        assertEquals(Color.RED, prefs.getInt("lineColor", 0));
        // CAM size moved: the timer starts again from the new size
        assertFalse(prefs.contains("backTimerIndex"));
        // The App timer now starts from index 3, the new CAMSize.
        assertEquals(3, (int) TestSupport.field(App.getTimer(), "curentIndex"));
        assertEquals(3, Stat.sizeOfBackground);
        // Stat keeps these values in static fields, so they are put back for the tests that
        // follow.
        Stat.STROKE_WIDTH_MM = 3;
        Stat.sizeOfBackground = 0;
    }

    @Test
    public void cancelDiscardsAndOnlyTheRightCodeUnlocks() {
        // At licence level 0 with no stored level the rows are turnCAMoff, dificulty, lineWidth
        // and the code field.
        TestSupport.licence(0);
        GameMenuActivity a = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        View v = open(a);
        assertEquals("WSSE", kinds(v));
        ((Switch) v.findViewById(R.id.switchSetting)).setChecked(true);
        ((EditText) v.findViewById(R.id.editTextPass)).setText("MENU2017");
        // Cancel drops both the switch change and the valid code typed before it.
        press(v, R.id.buttonCancel);
        assertFalse(prefs.contains("turnCAMoff"));
        assertFalse(prefs.contains("userAutorizationLvl"));
        v = open(a);
        ((EditText) v.findViewById(R.id.editTextPass)).setText("menu2018");
        press(v, R.id.buttonOk);
        // A wrong code stores no level, even though OK is pressed.
        assertFalse(prefs.contains("userAutorizationLvl"));
        v = open(a);
        ((EditText) v.findViewById(R.id.editTextPass)).setText("MENU2017");
        press(v, R.id.buttonOk);
        // The accepted code stores level 2, and the reopened dialog then shows the level 2 rows.
        assertEquals(2, prefs.getInt("userAutorizationLvl", 0));
        assertEquals("WSSSSCCCP", kinds(open(a)));
    }
}

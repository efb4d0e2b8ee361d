/*
 * Follows MenuTupozrakostActivity through its start-up checks. These are activation by code, the
 * device size dialogs, licence consent and calibration, a clock moved back, an expired licence and
 * the version check that posts an update notification. Server answers come from a process that
 * TestSupport.startServers starts for a version string. The process is kept across tests and
 * replaced only when a test asks for another version. AsyncTask work runs on the calling thread,
 * and TestSupport.idle runs what was posted, so a started activity has finished its checks before
 * the asserts.
 */
package cz.evsalin.anna2.tupozrakost;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.DimensionActivity;
import cz.evsalin.anna2.LicencniUjednani;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;
import cz.evsalin.anna2.UpdateActivity;
import cz.evsalin.anna2.tridy.Databaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class MenuTupozrakostActivityTest {

    /**
     * Static so that one process serves every test in the class; served holds the version it
     * answers with.
     */
    private static Process servers;
    private static String served;
    private final Context app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    @AfterClass
    public static void stopServers() {
        // Ends whichever process was started last, once all tests are done.
        servers.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so network checks finish inside
        // start() and click handlers.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test begins at version "1". serve() returns at once if that version is already
        // served.
        serve("1");
    }

    /** Starts the stand-in servers with the given version unless they already serve it. */
    private static void serve(String version) throws Exception {
        if (version.equals(served))
            return;
        // The old process is destroyed before the new one starts, so only one runs.
        if (servers != null)
            servers.destroy();
        servers = TestSupport.startServers(version);
        served = version;
    }

    private MenuTupozrakostActivity start() {
        MenuTupozrakostActivity a = Robolectric.buildActivity(MenuTupozrakostActivity.class).setup().get();
        // Runs the tasks and dialogs that creation posted.
        TestSupport.idle();
        return a;
    }

    private static boolean menu(MenuTupozrakostActivity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The menu layout is recognised by the missing code field and three children of the
        // content root, the second showing the string hry.
        return a.findViewById(R.id.zadaneHeslo) == null && root.getChildCount() == 3
                && TestSupport.string(R.string.hry).equals(((TextView) root.getChildAt(1)).getText().toString());
    }

    /** Takes the started intents until one for the class. */
    private static boolean started(MenuTupozrakostActivity a, Class<?> c) {
        // Intents that don't match are taken off the queue too, so a later check no longer sees
        // them.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (new ComponentName(a, c).equals(i.getComponent()))
                return true;
        return false;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Launcher on a fresh install, activation code refused, then no network. */
    @Test
    public void freshStart() {
        assertTrue(app instanceof App);
        // The activity is started with the launcher intent from the package manager, as the home
        // screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MenuTupozrakostActivity a = Robolectric.buildActivity(MenuTupozrakostActivity.class, launch).setup().get();
        TextView code = a.findViewById(R.id.zadaneHeslo);
        // A fresh install shows no dialog before a code is entered.
        assertNull(ShadowDialog.getLatestDialog());
        code.setText("1234");
        // The confirm button is the code field's next sibling in the same parent.
        View potvrdit = ((ViewGroup) code.getParent()).getChildAt(1);
        potvrdit.performClick();
        TestSupport.idle();
        // The server refuses code 1234, and a toast says the code is invalid.
        assertEquals(TestSupport.string(R.string.neplatny_kod), ShadowToast.getTextOfLatestToast());

        // With no active network the same click shows the internet_need dialog instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        potvrdit.performClick();
        assertEquals(TestSupport.string(R.string.internet_need), TestSupport.dialogMessage());
    }

    /** A small phone gets both device dialogs, activation is ignored, and OK finishes. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void smallScreenIsRejected() {
        MenuTupozrakostActivity a = start();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Both the diagonal dialog and the resolution dialog are shown, the resolution one last.
        assertEquals(2, shown.size());
        assertTrue(shadowOf((AlertDialog) shown.get(0)).getMessage().toString().startsWith(TestSupport.string(R.string.mala_uhlopricka)));
        assertEquals(TestSupport.string(R.string.male_rozliseni), TestSupport.dialogMessage());
        // Activation is ignored on a rejected device, so no toast appears.
        a.onButtonPotvrditClick(null);
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        ((AlertDialog) shown.get(1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }

    /** Licensed start without consent: menu, calibration, the consent dialog's three buttons. */
    @Test
    public void licensedStartAsksForConsent() {
        Databaze db = new Databaze(app);
        // Registers the code "heslo" with an expiry 86400000 ms, one day, ahead of now.
        db.vlozeniRegistracnichUdaju("heslo", now + 86400000L, 0, now, 1);
        MenuTupozrakostActivity a = start();
        assertTrue(menu(a));
        // No densityAvg is stored yet, so the calibration activity is started.
        assertTrue(started(a, DimensionActivity.class));
        assertEquals(TestSupport.string(R.string.souhlasim_s_licenci), TestSupport.dialogMessage());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click on the dialog's view opens the licence text.
        shadowOf(d).getView().performClick();
        Intent licence = shadowOf(a).getNextStartedActivity();
        assertEquals(LicencniUjednani.class.getName(), licence.getComponent().getClassName());
        Robolectric.buildActivity(LicencniUjednani.class, licence).setup();
        // Refusing the licence finishes the activity and records no consent.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
        assertNull(db.ifSouhlasil());

        // With densityAvg stored, calibration is skipped, and the positive button records consent
        // 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("densityAvg", 1f).apply();
        a = start();
        assertFalse(started(a, DimensionActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, (int) db.ifSouhlasil());
    }

    /** Clock moved back under 3 h is forgiven three times, the 4th and a big shift clear the licence. */
    @Test
    public void clockMovedBack() {
        Databaze db = TestSupport.licence(1);
        for (int i = 1; i <= 4; i++) {
            // The last start is stored one hour ahead, so each start sees the clock moved back by
            // less than 3 h.
            db.vlozeniPoslednihoSpusteni(now + 3600000L);
            MenuTupozrakostActivity a = start();
            assertEquals(TestSupport.string(R.string.posun_casu), TestSupport.dialogMessage());
            // The first three starts are forgiven and keep the menu and the licence. The fourth
            // clears the licence and shows the activation screen, while consent survives.
            assertEquals(i < 4, menu(a));
            assertEquals(i < 4 ? 1 : 0, (int) db.haveLicence());
        }
        assertEquals(1, (int) db.ifSouhlasil());

        TestSupport.licence(1);
        // A shift of 4 h is over the 3 h limit, so one start is enough to clear the licence, with
        // the posun_casu_velky message.
        db.vlozeniPoslednihoSpusteni(now + 4 * 3600000L);
        MenuTupozrakostActivity a = start();
        assertEquals(TestSupport.string(R.string.posun_casu_velky), TestSupport.dialogMessage());
        assertNotNull(a.findViewById(R.id.zadaneHeslo));
        assertEquals(0, (int) db.haveLicence());
    }

    /** An expired licence is re-checked with the server, which refuses. */
    @Test
    public void expiredLicenceIsRefused() {
        Databaze db = TestSupport.licence(1);
        // An expiry 60000 ms, one minute, in the past makes the activity ask the server, which
        // refuses.
        db.vlozeniRegistracnichUdaju("heslo", now - 60000L, 0, now, 1);
        MenuTupozrakostActivity a = start();
        assertEquals(TestSupport.string(R.string.vyprsela_licence), TestSupport.dialogMessage());
        assertNotNull(a.findViewById(R.id.zadaneHeslo));
    }

    /** A newer version posts the notification, which opens UpdateActivity, which cancels it. */
    @Test
    public void newerVersionIsNotified() throws Exception {
        // The server now reports version 2, so the check finds a newer version and posts one
        // notification.
        serve("2");
        TestSupport.licence(1);
        start();
        List<Notification> n = notifications();
        assertEquals(1, n.size());
        Intent update = shadowOf(n.get(0).contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // Opening UpdateActivity with the notification's intent cancels the notification.
        Robolectric.buildActivity(UpdateActivity.class, update).setup();
        assertTrue(notifications().isEmpty());
    }

    /** The same version posts nothing; within a week of the last check no newer version is looked for. */
    @Test
    public void updateCheckRules() throws Exception {
        TestSupport.licence(1);
        start();
        assertTrue(notifications().isEmpty());
        // The check stores its time in lastUpdateCheck, at or after this test's now.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdateCheck", 0) < now);
        // Version 2 is served now, but the last check was moments ago, so no newer version is
        // looked for.
        serve("2");
        start();
        assertTrue(notifications().isEmpty());
    }
}

/*
 * Exercises Databaze on a fresh Robolectric application. It stores registrations through a helper
 * and reads back the licence state, the error counter, the password, the last launch and the
 * consent.
 */
package cz.evsalin.anna2.tridy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabazeTest {

    private final Databaze db = new Databaze(RuntimeEnvironment.getApplication());
    private final long now = System.currentTimeMillis();

    /**
     * Stores password "heslo", expiry now + expirace, clock difference rozdilCasu, timestamp now −
     * rozdilCasu and type 1, then returns what haveLicence reports.
     */
    private int licence(long expirace, long rozdilCasu) {
        db.vlozeniRegistracnichUdaju("heslo", now + expirace, rozdilCasu, now - rozdilCasu, 1);
        return db.haveLicence();
    }

    /** None, valid, expired; the expiry is compared in the server's time (local - stored difference). */
    @Test
    public void haveLicenceStates() {
        assertEquals(0, (int) db.haveLicence());
        assertEquals(1, licence(86400000L, 0));
        assertEquals(-1, licence(-60000L, 0));
        // With expiry at now + 60 s and a difference of −120 s, server time is now + 120 s, which
        // is past the expiry, so the result is −1.
        assertEquals(-1, licence(60000L, -120000L));
        // With expiry at now − 60 s and a difference of +120 s, server time is now − 120 s, which
        // is still before the expiry, so the result is 1.
        assertEquals(1, licence(-60000L, 120000L));
    }

    /** Clock errors count up; smaz clears licence, last launch and errors but keeps the consent. */
    @Test
    public void errorsAndSmaz() {
        licence(86400000L, 0);
        db.souhlasilSPodminkami();
        db.vlozeniPoslednihoSpusteni(now);
        assertEquals(1, (int) db.pridejChybu());
        assertEquals(2, (int) db.pridejChybu());
        assertEquals(3, (int) db.pridejChybu());
        db.smaz();
        assertEquals(0, (int) db.haveLicence());
        assertNull(db.getPass());
        assertEquals(0L, (long) db.posledniSpusteni());
        // After smaz the counter starts again at 1.
        assertEquals(1, (int) db.pridejChybu());
        assertEquals(1, (int) db.ifSouhlasil());
    }
}

package cz.evsalin.anna2.tupozrakost;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.TestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class ActivationTest {

    private Process servers;

    @Before
    public void setUp() throws Exception {
        servers = TestSupport.startServers("1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        servers.destroy();
    }

    @Test
    public void codeIsRefusedByTheLicenceServer() {
        MenuTupozrakostActivity a = Robolectric.buildActivity(MenuTupozrakostActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.zadaneHeslo)).setText("1234");
        a.onButtonPotvrditClick(null);
        TestSupport.idle();
        assertEquals(TestSupport.string(R.string.neplatny_kod), ShadowToast.getTextOfLatestToast());
    }
}

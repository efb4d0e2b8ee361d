/*
 * Hosts the OpenGL drawing view full-screen and tracks how long the user draws. Each session's
 * span goes to the database and, while the camera is not hidden, is added to a running total in
 * shared preferences under timeElapsed. onResume stamps the session start, onPause records the
 * span and stops the app timer, and camTimeElapsed closes the span early the first time the camera
 * gets hidden. setCamHiden lets other code reset that flag so camTimeElapsed can fire again.
 */
package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.UiHider;

public class ClasicDrowingActivity extends Activity{

    private MrizkaContentView contentView;
    private UiHider uiHider;
    private boolean camHiden = false;
    private long start;
    private long elapsetBefore;
    private Databaze databaze;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // elapsetBefore is read only here and then keeps this instance's running total: each
        // session adds its span to it before it is stored.
        elapsetBefore = preferences.getLong("timeElapsed", 0);
        databaze = new Databaze(this);

        uiHider = new UiHider(getWindow());
        uiHider.turnOnFullScreanMode();
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's major/minor packing. Without it no view is
        // created and the dialog's button finishes the activity, which is why contentView is
        // null-checked in onResume and onPause.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            contentView = new MrizkaContentView(this);
            setContentView(contentView);
            contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    uiHider.fullScrean();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.nepodporovane_zarizeni);
            builder.setMessage(R.string.nepodpora_opengl);
            builder.setPositiveButton(R.string.rozumim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        }
    }

    public boolean camTimeElapsed(){
        // The body runs only on a call made while camHiden is false; the stored row gets a false
        // third flag because camHiden has just been set.
        if (true != camHiden) {
            camHiden = true;
            databaze.insertActivity((int) (System.currentTimeMillis() - start),
                    false, !camHiden);
            elapsetBefore += System.currentTimeMillis() - start;
            preferences.edit().putLong("timeElapsed", elapsetBefore).apply();
            // start moves on, so onPause records only the time after this.
            start = System.currentTimeMillis();
        }

        // Returns true whether or not a span was recorded.
        return true;
    }

    public void setCamHiden(boolean hiden){
        camHiden = hiden;
    }

    public boolean isCamHiden(){
        return camHiden;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) contentView.onResume();
        start = System.currentTimeMillis();

        // The app timer runs only while the camera is not hidden.
        if (!camHiden){
            App.getTimer().startT();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) contentView.onPause();
        // The span is stored on every pause, but it joins the preference total only when the
        // camera is not hidden, since camTimeElapsed already added the earlier part.
        databaze.insertActivity((int)(System.currentTimeMillis() - start),
                false, !camHiden);

        App.getTimer().stopT();

        if (!camHiden) {
            elapsetBefore += System.currentTimeMillis() - start;
            preferences.edit().putLong("timeElapsed", elapsetBefore).apply();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}

/*
 * Runs one game session in a full-screen GLSurfaceView and records how long it ran. onCreate
 * checks for OpenGL ES 2.0. If it is present, onCreate reads difficulty, the CAM preferences and
 * the accumulated timeElapsed, then builds GameContentView with the game and level from the
 * intent. Otherwise it only shows a dialog that closes the activity. The view's dialog callback
 * restarts this activity with the same extras, moving "level" up by one when a level is finished.
 * start marks the beginning of the current timed span: onResume sets it, and camTimeElapsed and
 * onPause write the span to Databaze.
 */
package cz.evsalin.anna2.tupozrakost.games;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.UiHider;

public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private GameContentView cv;
    private UiHider uiHider;
    private SharedPreferences preferences;
    private Databaze databaze;
    private long start;
    private long elapsetBefore;
    /**
     * Starts from the turnCAMoff preference. Once camTimeElapsed sets it, only setCamHiden can
     * clear it. It decides whether the timer starts on resume and how onPause updates timeElapsed.
     */
    private boolean camHiden=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHider =new UiHider(this.getWindow());
        uiHider.turnOnFullScreanMode();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // vyžaduje OpenGL ES 2.0
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            preferences= PreferenceManager.getDefaultSharedPreferences(this);
            // Read once per activity instance; each onPause adds its session's time to it.
            elapsetBefore=preferences.getLong("timeElapsed", 0);
            databaze=new Databaze(this);
            int diff = preferences.getInt("dificulty", 0);
            int level = getIntent().getIntExtra("level", 0);
            GameMenuActivity.Game game = (GameMenuActivity.Game) getIntent().getSerializableExtra("game");
            boolean automat = preferences.getBoolean("automaticCAM", true);
            camHiden = preferences.getBoolean("turnCAMoff",false);
            // cv is created only on this branch; onResume and onPause test it for null to tell a
            // running game from the unsupported-device case.
            cv = new GameContentView(this, game, diff, level, automat,camHiden);
            cv.setShowDialogLisener(new GameContentView.ShowDialogLisener() {
                @Override
                public void show(String tit, String mes, final boolean dokonceniLvl) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                    builder.setTitle(tit);
                    builder.setMessage(mes);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.rozumim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (dokonceniLvl) {
                                Intent intent = new Intent(GameActivity.this, GameActivity.class);
                                Intent original = getIntent();
                                // The level extra is raised on the current intent and then copied
                                // into the new one, so a finished level 2 starts the next activity
                                // at level 3; finish() leaves only the new instance.
                                original.putExtra("level", original.getIntExtra("level", 0) + 1);
                                intent.putExtras(original);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(GameActivity.this, GameActivity.class);
                                // When the level was not finished, the same extras are copied
                                // unchanged, so the same level starts again.
                                intent.putExtras(getIntent());
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    builder.show();
                }
            });
            setContentView(cv);
            // Restores full-screen each time the system bars change visibility, for example when
            // they reappear after a touch.
            cv.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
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

    /**
     * Always returns true. Only the first call while camHiden is false records a span, and because
     * camHiden is set before the insert, that row gets false as its third argument.
     */
    public boolean camTimeElapsed(){
        if(true!=camHiden) {
            camHiden=true;
            // Milliseconds since the last onResume. The int cast holds up to about 24.8 days (2^31
            // ms). start then moves on, so onPause records only the time after this.
            databaze.insertActivity((int)(System.currentTimeMillis()-start), true, !camHiden);
            start=System.currentTimeMillis();
        }
        return camHiden;

    }

    public void setCamHiden(boolean camHiden) {
        this.camHiden = camHiden;
    }

    public boolean isCamHiden() {
        return camHiden;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cv != null) cv.onResume();
        // Reset on every resume, so each pause records only the time spent in the foreground since
        // then.
        start=System.currentTimeMillis();
        if(!camHiden) {
            // The timer starts only while the CAM is shown, but onPause stops it every time.
            App.getTimer().startT();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cv is null only on devices without ES 2.0; preferences and databaze were never set
        // there, so returning here keeps them from being used.
        if (cv == null)
            return;
        cv.onPause();
        App.getTimer().stopT();
        // Example: resumed at 10,000 ms and paused at 70,000 ms gives 60,000 ms in the row.
        databaze.insertActivity((int)(System.currentTimeMillis()-start), true, !camHiden);
        if(!camHiden) {
            // elapsetBefore is loaded once in onCreate, so pauses add up: 300,000 stored plus a
            // 60,000 span saves 360,000.
            elapsetBefore += System.currentTimeMillis()-start;
            preferences.edit().putLong("timeElapsed", elapsetBefore).apply();
        }else{
            // With the CAM hidden, the stored total is overwritten with this fixed value instead
            // of being added to.
            preferences.edit().putLong("timeElapsed",500000).apply();
        }


    }
}

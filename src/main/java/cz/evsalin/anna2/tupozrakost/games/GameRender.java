package cz.evsalin.anna2.tupozrakost.games;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.BackgroundTimer;
import cz.evsalin.anna2.tridy.MrizkaObjekt;
import cz.evsalin.anna2.tridy.ProperBoolean;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.games.bludiste.GameBludiste;
import cz.evsalin.anna2.tupozrakost.games.had.HadGame;
import cz.evsalin.anna2.tupozrakost.games.meteoryPadajici.MeteoryPadajiciGame;
import cz.evsalin.anna2.tupozrakost.games.odsrtkovaniMeteoru.OdsrtkovaniMeteoruGame;
import cz.evsalin.anna2.tupozrakost.games.protahovani.ProtahovaniGame;
import cz.evsalin.anna2.tupozrakost.games.tablet.TabletGame;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";
    private GameContentView con;


    /**
     * True while the background is cross-fading from sachovnice to sachovnice2; changeBackground()
     * keeps being called each frame until it clears.
     */
    private boolean zmena = false;
    private MrizkaObjekt sachovnice, sachovnice2;
    private GamePrototipe hra;
    private MotionEvent evt;
    /**
     * Combined projection and view matrix
     */
    private final float[] mMVPMatrix = new float[16];
    /**
     * Projection matrix
     */
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];
    private boolean start = false;
    /**
     * Guards evt, which is written by insertPointLine and read by insertLine.
     */
    private Object synO = new Object();
    private ProperBoolean isBackgroundDone = new ProperBoolean();
    private long timeOfStartBackgroundChange = 0;
    private int dificultLevel, level;
    private boolean automat = false;
    private BackgroundTimer backgroundTimer;
    GameMenuActivity.Game gameType;
    private boolean bezCAM;

    public GameRender(GameMenuActivity.Game gameType, final GameContentView con, int dificultLevel, int level, boolean automat, boolean bezCAM) {
        this.backgroundTimer= App.getTimer();
        this.con = con;
        this.dificultLevel = dificultLevel;
        this.level = level;
        this.automat = automat;
        this.gameType = gameType;
        this.bezCAM = bezCAM;
        if(!bezCAM)
        backgroundTimer.startT ();
    }

    /**
     * Forwards the last stored touch event to the game; does nothing until insertPointLine has
     * stored one.
     */
    public void insertLine() {
        if (!start)
            return;
        synchronized (synO) {
            hra.sendTouchEvent(evt);
        }
    }

    public void insertPointLine(MotionEvent evt) {
        synchronized (synO) {
            this.evt = evt;
        }

        start = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        sachovnice = new MrizkaObjekt(backgroundTimer.getCurent());
        backgroundTimer.startT ();

        switch (gameType) {
            case BLUDISTE:
                hra = new GameBludiste(dificultLevel);
                break;
            case HAD:
                hra = new HadGame(dificultLevel, level);
                break;
            case TABLET:
                hra = new TabletGame(dificultLevel, level);
                break;
            case PROTAHOVANI:
                hra = new ProtahovaniGame(dificultLevel, level);
                break;
            case METEORY_PADAJICI:
                hra = new MeteoryPadajiciGame(dificultLevel, level);
                break;
            case ODSTRKOVANI_METEORU:
                hra = new OdsrtkovaniMeteoruGame(dificultLevel, level);
                break;
        }
        // The eye sits 0.500001 from the origin, just past the 0.5 near plane set in
        // onSurfaceChanged, so geometry at z = 0 stays inside the frustum.
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -0.500001f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Alpha blending lets the old background's transparency reveal the new one during a
        // change.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        float ratio = (float) width / height;
        // Stat must hold the new size before hra.sizeChange(), which reads it.
        Stat.setWidthHeight(width, height);
        hra.sizeChange();
        Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 0.5f, 7);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float[] scratch = new float[16];

        GLES20.glClearColor(0.9f, 0.9f, 0.9f, 1f);
        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Create a rotation transformation
        long mMillis = SystemClock.uptimeMillis() % 71200L;


        // One full turn every 71.2 s: 0.005056 * 71199 is about 359.98 degrees, so the wrap back
        // to 0 shows no visible jump.
        float angle = 0.005056f * mMillis;
        Matrix.setRotateM(mRotationMatrix, 0, angle, 0, 0, 1.0f);

        // Combine the projection and camera view
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        // Combine the rotation matrix with the projection and camera view
        // Note that the mMVPMatrix factor *must be first* in order
        // for the matrix multiplication product to be correct.
        Matrix.multiplyMM(scratch, 0, mMVPMatrix, 0, mRotationMatrix, 0);

        if (automat) {
            // Once a change has started, zmena keeps this branch running every frame so the fade
            // advances and finishes.
            if (!bezCAM && (backgroundTimer.isTimeForNext() || zmena)) {
                changeBackground();
            }
        }
        // The incoming background is drawn first so the fading old one is blended on top of it.
        if (zmena && !bezCAM)
            sachovnice2.draw(scratch);


        // Runs once: setting bezCAM stops both the background drawing and this check on later
        // frames.
        if(!bezCAM&&backgroundTimer.isElapsed ()){
            con.activity.camTimeElapsed ();
            bezCAM =true;
            // The tone is played only when the stored userAutorizationLvl is 1; it is posted to
            // the UI thread rather than started on the GL thread.
            if(PreferenceManager.getDefaultSharedPreferences (con.getContext ()).getInt ("userAutorizationLvl",0)==1)
            con.activity.runOnUiThread (new Runnable () {
                @Override
                public void run() {
                    final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
                    // Released once the tone has played.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toneG.release();
                        }
                    }, 2000);
                }
            });

    }

        if(!bezCAM)
            sachovnice.draw(scratch);


        // The game gets the matrix without rotation, so only the background turns; draw() returns
        // true only on the frame an event needs a dialog.
        if (hra.draw(mMVPMatrix)) {
            switch (gameType) {

                case BLUDISTE:
                    switch (hra.getEvent()) {
                        case BLUDISTE_DOKONCENO:
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.dalsi_mapu));
                            break;
                    }
                    break;

                case HAD:
                    switch (hra.getEvent()) {
                        case HAD_SE_SNEDL:
                            con.showDialog(con.getResources().getString(R.string.auu), con.getResources().getString(R.string.had_se_snedl));
                            break;
                        case HAD_NARAZIL:
                            con.showDialog(con.getResources().getString(R.string.bumm), con.getResources().getString(R.string.had_se_prastil));
                            break;
                        case DOKONCENO:
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.nakrmit_dalsiho));
                            break;
                        case DOKONCEN_LEVEL:
                            con.showDialog(con.getResources().getString(R.string.dokoncen_level), con.getResources().getString(R.string.pokracovat_v_dalsim_kole), true);
                            break;
                    }
                    break;
                case TABLET:
                    switch (hra.getEvent()) {
                        case DOKONCENO:
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.zacit_znovu));
                            break;
                        case DOKONCEN_LEVEL:
                            // The title shows level + 1, so level 0 appears as 1.
                            con.showDialog(con.getResources().getString(R.string.level) + (level + 1) + con.getResources().getString(R.string.dokoncen), con.getResources().getString(R.string.pokracova_dalsim_levelem), true);
                            break;
                    }
                    break;
                case PROTAHOVANI:
                    switch (hra.getEvent()) {
                        case DOKONCENO:
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.dalsi_mapu));
                            break;
                    }
                    break;
                case METEORY_PADAJICI:
                    switch (hra.getEvent()) {
                        case DOKONCEN_LEVEL:
                            con.showDialog(con.getResources().getString(R.string.kolo_dokoncenoo), con.getResources().getString(R.string.pokracovat_dalsim_kolem), true);
                            break;
                        case SRAZKA:
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.meteorit_narazil) + con.getResources().getString(R.string.spustit_znovu));
                            break;
                    }
                    break;
                case ODSTRKOVANI_METEORU:
                    switch (hra.getEvent()) {
                        case DOKONCEN_LEVEL:
                            con.showDialog(con.getResources().getString(R.string.kolo_dokoncenoo), con.getResources().getString(R.string.pokracovat_dalsim_kolem), true);
                            break;
                        case SRAZKA:
                            // The cast holds because onSurfaceCreated creates an
                            // OdsrtkovaniMeteoruGame for this game type.
                            con.showDialog(con.getResources().getString(R.string.konec), con.getResources().getString(R.string.meteorit_narazil) + con.getResources().getString(R.string.tvoje_skore) + ((OdsrtkovaniMeteoruGame) hra).getSkore() + con.getResources().getString(R.string.spustit_znovu));
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * The first call starts a change by loading the next background; later calls fade the old one
     * and swap them after 1500 ms.
     */
    private void changeBackground() {
        if (zmena) {
            // The fade has ended: the new background becomes current and the old one's GL memory
            // is released.
            if (System.currentTimeMillis() > timeOfStartBackgroundChange + 1500) {
                zmena = false;
                MrizkaObjekt staraSachovnice = this.sachovnice;
                sachovnice = sachovnice2;
                staraSachovnice.deleteGLmemory();
                return;
            }
            // fade out the old background over 1.5 s
            float transp = 1 - (float) Math.pow((System.currentTimeMillis() - timeOfStartBackgroundChange) * 0.0006666666666f, 2);
            this.sachovnice.setTransparenciValue(transp < 0 ? 0 : transp);
            return;
        } else {
            zmena = true;
            timeOfStartBackgroundChange = System.currentTimeMillis();
          sachovnice2 = new MrizkaObjekt(backgroundTimer.getNext ());

        }
    }
}

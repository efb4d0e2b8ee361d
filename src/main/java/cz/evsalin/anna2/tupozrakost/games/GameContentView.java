package cz.evsalin.anna2.tupozrakost.games;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.MultisampleConfigChooser;

public class GameContentView extends GLSurfaceView {

    private GameRender render;
    private String tit;
    private String mes;
    private boolean dokonceniLvl;
    private ShowDialogLisener showDialogLisener;
    /**
     * Created with the view, so posted runnables run on the thread that built it (the UI thread
     * when built in GameActivity.onCreate), not the GL thread.
     */
    private Handler handler=new Handler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            zobrazDialog();
        }
    };
    public GameActivity activity;


    public GameContentView(GameActivity context, GameMenuActivity.Game game, int difficulty, int lesson,boolean chamberEnable,boolean hidenChamber) {
        super(context);
        activity=context;
        setEGLContextClientVersion(2);
        // Both EGL settings must be made before setRenderer, which starts the render thread.
        this.setEGLConfigChooser(new MultisampleConfigChooser());
        render = new GameRender(game, this, difficulty, lesson,chamberEnable,hidenChamber);
        setRenderer(render);
    }

    /**
     * Metoda ke spouštění uživatelského dialogu, který pro spuštění z openGL vlákna využívá {@link Handler}.
     */
    public void showDialog(String tit, String mes, boolean dokonceniLvl) {
        this.tit = tit;
        this.mes = mes;
        // Set before the post, so the posted runnable reads this call's flag.
        this.dokonceniLvl=dokonceniLvl;
        // Dropping any pending post makes rapid calls collapse into one dialog showing the latest
        // title and message.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * Metoda ke spouštění uživatelského dialogu z openGL vlákna. Nastaví defaultní hodnotu deníku dokončení levvlu na false.
     */
    public void showDialog(String tit, String mes) {
        this.tit = tit;
        this.mes = mes;
        this.dokonceniLvl=false;
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    private void zobrazDialog() {
        if (showDialogLisener != null) {
            showDialogLisener.show(tit, mes, dokonceniLvl);
        }

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is stored on the UI thread. Building the line is queued to the GL
        // thread, where the GL context is current.
        render.insertPointLine(event);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                render.insertLine();
            }
        });
        // Returning true keeps move and up events arriving for the whole gesture.
        return true;
    }

    /**
     * Metoda pro nastavení objektu pro zobrazení uživatelského diaologu
     */
    public void setShowDialogLisener(ShowDialogLisener showDialogLisener) {
        this.showDialogLisener = showDialogLisener;
    }

    /**
     * Rozhraní sloužící xe spuštění uživatelského dialogu. V obsahu rozhraní jsou atributy, které slouží pro tvorbu dialogu.
     */
    public interface ShowDialogLisener {
        /**
         * Metoda ke spuštění dialogu.
         * @param tit nadpis dialogu
         * @param mes zpráva dialogu
         * @param dokonceniLvl příznak dokončení levelu
         */
        void show(String tit, String mes, boolean dokonceniLvl);
    }
}

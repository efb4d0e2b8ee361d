/*
 * Puts a window into sticky immersive full-screen mode three seconds after fullScrean is called. A
 * Handler on the constructing thread's Looper runs the switch.
 */
package cz.evsalin.anna2.tridy;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hides system UI
 */
public class UiHider {

    private final long HIDE_DELLAY = 3000;

    Window window;
    private Handler handler;

    public UiHider(Window window){
        this.window = window;
        // The no-argument Handler needs a Looper on the constructing thread.
        handler = new Handler();
    }

    public void fullScrean(){
        // Removing the pending callback restarts the delay, so repeated calls run the switch only
        // once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, HIDE_DELLAY);
    }

    public void turnOnFullScreanMode(){
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        Log.i("bum", "Turning immersive mode mode on.");

        // The flags are OR-ed into the current visibility, so flags already set are kept.
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            turnOnFullScreanMode();
        }
    };
}

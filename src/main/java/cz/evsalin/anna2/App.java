package cz.evsalin.anna2;

import android.app.Application;
import android.content.Context;

import cz.evsalin.anna2.tridy.BackgroundTimer;

/**
 * Aplikace: drží kontext a jeden časovač CAM pozadí pro celou aplikaci.
 */
public class App extends Application {

    public static Context ctx;
    private static BackgroundTimer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        timer = new BackgroundTimer(ctx);
    }

    public static BackgroundTimer getTimer() {
        return timer;
    }
}

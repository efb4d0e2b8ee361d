/*
 * Paces a slideshow of seven generated background images, one per TIME_FOR_ONE slot, and keeps its
 * progress across pauses in the default shared preferences. startT restores the elapsed time,
 * index and slot count, and must run before isElapsed or isTimeForNext, which measure from start.
 * stopT saves that state and clearT resets it. getNext and getCurent return the bitmap for the
 * current index, taken from the preloaded copy when its name matches, otherwise read from a
 * private file or generated and cached. Each of these calls also starts a background load of the
 * following image.
 */
package cz.evsalin.anna2.tridy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundTimer {

    private static final String TAG = "BackgroundTimer";
    private static final String BACK_TIMER_ALL_TIME_ELAPSED = "backTimerAllElapsed";
    private static final String BACK_TIMER_INDEX = "backTimerIndex";
    private static final String BACK_TIMER_COUNT = "backTimerCount";
    /**
     * Length of one background slot: 60 s, or 6 s when Stat.DEBUG is set.
     */
    private static final long TIME_FOR_ONE = Stat.DEBUG ? 1000 * 6L : 1000 * 60L;
    /**
     * Virtual start time, set to now minus the elapsed time saved by stopT, so elapsed time
     * continues across pauses.
     */
    private long start;
    private SharedPreferences preferences;
    private Context c;
    /**
     * curentIndex picks the image (0 to 6); indexCount counts the slots already passed.
     */
    private int curentIndex, indexCount;
    private static final int BACKGROUND_COUNT = 7;
    private Bitmap preload;
    private String preloadName;

    public BackgroundTimer(Context c) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.c = c;
        // The CAMSize preference gives the starting image index.
        curentIndex = preferences.getInt("CAMSize", 0);
        indexCount = 0;
    }

    public void startT() {
        // Falls back to CAMSize when no index was saved.
        curentIndex = preferences.getInt(BACK_TIMER_INDEX, preferences.getInt("CAMSize", 0));
        indexCount = preferences.getInt(BACK_TIMER_COUNT, 0);
        start = System.currentTimeMillis() - preferences.getLong(BACK_TIMER_ALL_TIME_ELAPSED, 0);
    }

    public void stopT() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(BACK_TIMER_ALL_TIME_ELAPSED, System.currentTimeMillis() - start);
        edit.putInt(BACK_TIMER_INDEX, curentIndex);
        edit.putInt(BACK_TIMER_COUNT, indexCount);
        edit.apply();
    }

    /**
     * Resets the saved state but not start, so the next startT begins from zero elapsed time.
     */
    public void clearT() {
        curentIndex = preferences.getInt("CAMSize", 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(BACK_TIMER_ALL_TIME_ELAPSED, 0);
        edit.remove(BACK_TIMER_INDEX);
        edit.remove(BACK_TIMER_COUNT);
        edit.apply();
        indexCount = 0;
    }

    /**
     * True once all seven slots have passed. Before any startT, start is 0, so this is true at
     * once.
     */
    public Boolean isElapsed() {
        return System.currentTimeMillis() - start > BACKGROUND_COUNT * TIME_FOR_ONE;
    }

    /**
     * Example: with indexCount 2 and 60 s slots, this turns true once more than 180 s have passed
     * since start, which is the end of the third slot.
     */
    public boolean isTimeForNext() {
        long now = System.currentTimeMillis();
        return now - start - (TIME_FOR_ONE * (indexCount + 1)) > 0;
    }

    /**
     * The index wraps from 6 to 0, while indexCount keeps rising.
     */
    public Bitmap getNext() {
        curentIndex = (curentIndex + 1) % BACKGROUND_COUNT;
        indexCount++;
        return getCurent();
    }

    /**
     * Synchronized with the preload task's write, so preload and preloadName are read as a
     * matching pair. On either branch the next image is preloaded, replacing the current preload.
     */
    public synchronized Bitmap getCurent() {
        String backName = getBackgroundName(curentIndex);
        if (preload != null && preloadName.compareTo(backName) == 0) {
            Bitmap b = preload;
            loadPreloadAsink(getBackgroundName(curentIndex + 1), curentIndex + 1);
            return b;
        } else {
            Bitmap b = getBackgroundForName(backName, curentIndex);
            loadPreloadAsink(getBackgroundName(curentIndex + 1), curentIndex + 1);
            return b;
        }
    }

    /**
     * The name encodes CAMType and the wrapped index, plus both CAMColor preferences for types
     * above 1, so changing the type or colours leads to new files. Example: type 0 and index 9
     * give "02.png".
     */
    private String getBackgroundName(int index) {
        index = index % BACKGROUND_COUNT;
        int camType = preferences.getInt("CAMType", 0);
        String fileName = camType + "" + index;
        if (camType > 1) {
            int c1 = preferences.getInt("CAMColor1", Color.RED);
            int c2 = preferences.getInt("CAMColor2", Color.GREEN);
            fileName += c1;
            fileName += c2;
        }
        return fileName + ".png";
    }

    /**
     * The index travels to the task as a string parameter and is parsed back there.
     */
    private void loadPreloadAsink(String fileName, int index) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... objects) {
                Bitmap b = getBackgroundForName(objects[0], Integer.parseInt(objects[1]));
                synchronized (BackgroundTimer.this) {
                    preload = b;
                    preloadName = objects[0];
                }
                return null;
            }
        }.execute(fileName, index % BACKGROUND_COUNT + "");
    }

    /**
     * Reads the cached PNG from app-private storage. If the file is missing or cannot be decoded,
     * it draws the image with SachovniceBilder for the given type and index and writes it as a PNG
     * for later calls. Returns null if the output file cannot be opened.
     */
    private Bitmap getBackgroundForName(String fileName, int index) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        int camType = preferences.getInt("CAMType", 0);
        Bitmap background = null;
        try {
            inputStream = c.openFileInput(fileName);
            background = BitmapFactory.decodeStream(inputStream);
            if(background == null)
                throw new FileNotFoundException();
        } catch (FileNotFoundException e) {
            try {
                outputStream = c.openFileOutput(fileName, Context.MODE_PRIVATE);
                SachovniceBilder sb = new SachovniceBilder(c, null);
                background = sb.createBackground(index, CAMTypes.getType(camType));
                // PNG is lossless, so the quality argument of 100 has no effect.
                background.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e2) {
                Log.e(TAG, e.toString());
            }

        } finally {
            // Both streams are closed on whichever path ran.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        return background;
    }
}

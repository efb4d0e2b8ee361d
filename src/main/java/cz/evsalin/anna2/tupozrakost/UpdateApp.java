/*
 * Checks whether a newer build is published and, if so, passes the remote version number to the
 * subclass's webVersion. The constructor keeps the activity and starts the check at once. A
 * background AsyncTask step fetches a text file over HTTP with OkHttp. onPostExecute, on the main
 * thread, compares its body with the installed package's versionCode. showNotification posts a
 * notification that opens UpdateActivity, and the static cancelUpdateNotification removes it
 * through the same NOTIFICATION_ID.
 */
package cz.evsalin.anna2.tupozrakost;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.UpdateActivity;

import java.net.URL;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class UpdateApp {
    public static final String TAG = "UpdateApp";
    public static final String VERSION_FILE = "data/version.txt";
    public static final String PACKAGE_TAG = "cz.evsalin.anna2";
    /**
     * Shared by showNotification and cancelUpdateNotification, so a cancel removes exactly the
     * notification that was posted.
     */
    public static final int NOTIFICATION_ID = 111;
    public static final int REQUEST_ID = 120;
    private Activity ctx;

    public UpdateApp(Activity context) {
        this.ctx = context;
        // Each new instance starts one network check; nothing else in this class repeats it.
        checkVersion();
    }

    /**
     * Called only when the remote number is strictly greater than the installed versionCode, and
     * this class always passes true for stahovat.
     */
    abstract public void webVersion(int verze, boolean stahovat);

    void checkVersion() {
        AsyncTask<Void, Void, String> t = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // Stays null on any failure, and onPostExecute treats null as "no update".
                String s = null;
                try {
                    URL u = new URL("http://updates.example/" + VERSION_FILE);
                    OkHttpClient client=new OkHttpClient();
                    Request request=new Request.Builder().url(u).get().build();
                    Call c=client.newCall(request);
                    Response response=c.execute();
                    // The HTTP status is not checked, so any returned body goes on to parsing; a
                    // non-numeric one fails there and is only logged.
                    s=response.body().string();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    return s;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null)
                    return;
                try {
                    // Throws NameNotFoundException if no package with this name is installed; the
                    // catch below logs it and no update is offered.
                    PackageInfo pi = ctx.getPackageManager().getPackageInfo(PACKAGE_TAG, 0);
                    int v = pi.versionCode;
                    // The body must parse as a bare integer. Anything else throws, is logged, and
                    // no update is offered. For example, installed 5 and remote "6" calls
                    // webVersion(6, true).
                    if (v >= Integer.parseInt(s)) {
                        return;
                    } else {
                        webVersion(Integer.parseInt(s), true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        };
        // Runs on AsyncTask's default executor; onPostExecute is delivered on the main thread,
        // where calling back into the activity is allowed.
        t.execute();

    }

    /**
     * Posts a notification with the default sound, vibration and lights; tapping it opens
     * UpdateActivity in a new task, and auto-cancel then removes it.
     */
    public void showNotification() {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx);
        builder.setTicker(ctx.getString(R.string.new_upgrade))
                .setContentText(ctx.getString(R.string.new_upgrade_message))
                .setContentTitle(ctx.getString(R.string.new_upgrade_title))
                .setSmallIcon(R.drawable.ic_launcher);
        Intent intent = new Intent(ctx, UpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(ctx, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Static, so code without an UpdateApp instance, such as the opened activity, can clear the
     * notification.
     */
    public static void cancelUpdateNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

}

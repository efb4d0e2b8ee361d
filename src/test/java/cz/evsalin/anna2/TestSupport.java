package cz.evsalin.anna2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cz.evsalin.anna2.tridy.Databaze;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (OpenGL ES 2, the stand-in servers), a stored licence,
 * and reading private fields and shown dialogs.
 */
public final class TestSupport {

    public static final String TABLET = "w1280dp-h800dp-land-mdpi";

    private TestSupport() {
    }

    /** The device reports OpenGL ES 2, as a tablet does. */
    public static void glEs2() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /** Stores a licence of the given type valid for a day, and the consent, through Databaze. */
    public static Databaze licence(int type) {
        Databaze db = new Databaze(RuntimeEnvironment.getApplication());
        db.vlozeniRegistracnichUdaju("heslo", System.currentTimeMillis() + 86400000L, 0, System.currentTimeMillis(), type);
        db.souhlasilSPodminkami();
        return db;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog shown, or null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null)
            return null;
        if (d instanceof AlertDialog)
            return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Starts stubs/server/StubServers.java on a free port with the given version file content and
     * points the JVM's HTTP proxy at it, so both server names reach it.
     */
    public static Process startServers(String version) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File versionFile = File.createTempFile("version", ".txt");
        versionFile.deleteOnExit();
        Files.write(versionFile.toPath(), version.getBytes(StandardCharsets.UTF_8));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/server/StubServers.java", "" + port, versionFile.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            // wait until it listens
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return p;
    }
}

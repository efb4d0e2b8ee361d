/*
 * Keeps the GL surface size as static state that setWidthHeight must fill before the pixel-to-GL
 * conversions give usable numbers; until then height is 0 and the float divisions yield infinity
 * or NaN. Compiles shader programs and uploads textures for the GL objects. Renders mazes, text
 * and SVG into bitmaps, converts millimetres to pixels through the calibrated density, and answers
 * network and date questions.
 */
package cz.evsalin.anna2.tridy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caverock.androidsvg.SVG;

import cz.evsalin.anna2.App;

import java.nio.FloatBuffer;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Sdílené pomocné metody a hodnoty: velikost plochy, převody pixel / GL jednotky / mm,
 * shadery, bludiště, texty, SVG a síť.
 */
public class Stat {

    private static final String TAG = "Stat";

    public static final boolean DEBUG = false;
    /**
     * Vzdálenost bodů vzoru v GL jednotkách, které si Obrazec.precti ponechá.
     */
    public static final float MIN_DISTANCE = 0.05f;
    public static float STROKE_WIDTH_MM = 3;
    public static int sizeOfBackground, sizeOfNextBackground;

    // velikost GL plochy v pixelech
    public static float width, height, widthF, heightF;
    // velikost posledního bludiště v pixelech
    public static int widthBl, heightBL;

    /**
     * Call this once the surface size is known; every conversion below reads height, and
     * MrizkaObjekt.draw calls pixelToFloat every frame.
     */
    public static void setWidthHeight(float w, float h) {
        width = widthF = w;
        height = heightF = h;
    }

    /**
     * Pixel na GL x: x je otočené, střed plochy je 0 a výška plochy má 2 jednotky.
     */
    public static float pixelXToFloat(float x) {
        // Example with a 1000 x 500 surface: x 0 gives (500 - 0) / 250 = 2, x 500 gives 0 and x
        // 1000 gives -2, so the left edge is positive and the x span is 2 * width / height.
        return (width / 2f - x) / (height / 2f);
    }

    /**
     * Pixel na GL y: y roste nahoru, horní okraj je 1, dolní -1.
     */
    public static float pixelYToFloat(float y) {
        // With height 500: y 0 gives 1, y 250 gives 0 and y 500 gives -1.
        return (height / 2f - y) / (height / 2f);
    }

    public static float pixelToFloat(float delka) {
        // Lengths use the same scale as both axes but no offset, so with height 500 a 250 px
        // length is 1 unit.
        return delka / (height / 2f);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Milimetry na pixely podle hustoty z kalibrace ("densityAvg", px na palec), jinak podle xdpi.
     */
    public static float mmToPix(float mm) {
        // A missing or non-positive value falls back to the xdpi the device reports.
        float ppi = PreferenceManager.getDefaultSharedPreferences(App.ctx).getFloat("densityAvg", -1);
        if (ppi <= 0)
            ppi = App.ctx.getResources().getDisplayMetrics().xdpi;
        // Example: at 254 ppi, 3 mm becomes 3 / 25.4 * 254 = 30 px.
        return mm / 25.4f * ppi;
    }

    public static float dpToPixel(float dp) {
        // density is the scale factor for density-independent pixels, so 2.0 turns 16 dp into 32
        // px.
        return dp * App.ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Needs a current GL context, so this and createProgram run on the GL thread, as in the
     * constructors of CirkleForChoosingColor and MrizkaObjekt.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Program ze dvou shaderů.
     */
    public static int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        // Callers pass the returned id to glUseProgram and glGet*Location, so the attribute and
        // uniform names in both sources must match those lookups.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Nahraje bitmapu do textury; rozměry nejsou mocniny 2, takže ES 2 potřebuje CLAMP_TO_EDGE.
     */
    public static void loadTexture(int textura, Bitmap bitmap) {
        // Binds first, because the parameter calls and texImage2D act on whatever texture is bound
        // to GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textura);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 only; the LINEAR min filter needs no mipmaps, so the texture stays
        // complete.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Napojí vrcholy po 4 floatech (x, y, s, t) na atributy polohy a souřadnic textury.
     */
    public static void bindTexturedQuad(FloatBuffer data, int vPositionHandle, int aTexCoordHandle) {
        // With a Java buffer, glVertexAttribPointer reads from the current position, so position 0
        // selects x,y and position 2 selects s,t; the 16-byte stride steps over one whole vertex.
        data.position(0);
        GLES20.glVertexAttribPointer(vPositionHandle, 2, GLES20.GL_FLOAT, false, 4 * 4, data);
        GLES20.glEnableVertexAttribArray(vPositionHandle);
        data.position(2);
        GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, 4 * 4, data);
        GLES20.glEnableVertexAttribArray(aTexCoordHandle);
    }

    public static void checkGlError(String op) {
        int error;
        // glGetError returns one flag per call, so the loop drains all pending errors and logs
        // each with the operation name.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            Log.e(TAG, op + ": glError " + error);
    }

    /**
     * Náhodné dokonalé bludiště (prohledávání do hloubky) o buňkách bunka px, mřížka vystředěná
     * v bitmapě w x h; zdi a okraje mají barvu barvaZdi, cesty jsou bílé.
     */
    public static Bitmap generujBludiste(int bunka, int w, int h, int barvaZdi) {
        // Example with bunka 40 and a 500 x 300 bitmap: 12 columns and 7 rows, a 10 px margin on
        // each side (500 % 40 = 20, halved) and 5 px walls.
        int sloupcu = w / bunka, radku = h / bunka;
        int okrajX = (w % bunka) / 2, okrajY = (h % bunka) / 2;
        int zed = Math.max(1, bunka / 8);
        int[] px = new int[w * h];
        // Everything starts in the wall colour, so only carved cells and passages turn white and
        // the margins stay wall-coloured.
        Arrays.fill(px, barvaZdi);
        boolean[] navstiveno = new boolean[sloupcu * radku];
        ArrayDeque<Integer> zasobnik = new ArrayDeque<>();
        Random random = new Random();
        // A cell's index is y * sloupcu + x, and the search starts in the top-left cell.
        navstiveno[0] = true;
        zasobnik.push(0);
        vyplnBunky(px, w, okrajX, okrajY, bunka, zed, 0, 0, 0, 0);
        while (!zasobnik.isEmpty()) {
            // Peek rather than pop: the current cell stays on the stack until it has no unvisited
            // neighbour, which is what makes the search backtrack.
            int i = zasobnik.peek(), x = i % sloupcu, y = i / sloupcu;
            ArrayList<Integer> sousede = new ArrayList<>();
            if (x > 0 && !navstiveno[i - 1]) sousede.add(i - 1);
            if (x < sloupcu - 1 && !navstiveno[i + 1]) sousede.add(i + 1);
            if (y > 0 && !navstiveno[i - sloupcu]) sousede.add(i - sloupcu);
            if (y < radku - 1 && !navstiveno[i + sloupcu]) sousede.add(i + sloupcu);
            if (sousede.isEmpty()) {
                zasobnik.pop();
                continue;
            }
            // Each cell is marked visited once and joined to exactly one earlier cell, so the
            // passages form a tree and every cell is reached by exactly one path.
            int n = sousede.get(random.nextInt(sousede.size()));
            navstiveno[n] = true;
            zasobnik.push(n);
            // vybarví obě buňky i průchod mezi nimi
            vyplnBunky(px, w, okrajX, okrajY, bunka, zed, x, y, n % sloupcu, n / sloupcu);
        }
        // As a side effect, the size of the last maze is stored in widthBl and heightBL.
        widthBl = w;
        heightBL = h;
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void vyplnBunky(int[] px, int w, int okrajX, int okrajY, int bunka, int zed, int x1, int y1, int x2, int y2) {
        // The rectangle covers both cells, inset by zed from their outer edges, so for neighbours
        // it also opens the wall between them. Example with bunka 40, margin 10 and zed 5: cells 0
        // and 1 fill x 15..85 and y 15..45, while a single cell fills 15..45. Walls left between
        // unjoined cells are 2 * zed = 10 px.
        int odX = okrajX + Math.min(x1, x2) * bunka + zed, doX = okrajX + (Math.max(x1, x2) + 1) * bunka - zed;
        int odY = okrajY + Math.min(y1, y2) * bunka + zed, doY = okrajY + (Math.max(y1, y2) + 1) * bunka - zed;
        for (int y = odY; y < doY; y++)
            Arrays.fill(px, y * w + odX, y * w + doX, Color.WHITE);
    }

    public static Bitmap textCreating(String text, int w, int h, int barvaPozadi, int barva) {
        // Plain text, with no bold and no outline.
        return textCreating(text, w, h, barvaPozadi, barva, false, false);
    }

    /**
     * Bitmapa w x h s vystředěným textem přes barvaPozadi; tucne = tučné písmo, obrys = bílý obrys.
     */
    public static Bitmap textCreating(String text, int w, int h, int barvaPozadi, int barva, boolean tucne, boolean obrys) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(barvaPozadi);
        Canvas canvas = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        p.setFakeBoldText(tucne);
        // The text size starts at 70 % of the height and shrinks in proportion if the text is
        // wider than 90 % of the width. With w 200, h 100 and a 300 px measurement, the size
        // becomes 70 * 180 / 300 = 42.
        p.setTextSize(h * 0.7f);
        float sirka = p.measureText(text);
        if (sirka > w * 0.9f)
            p.setTextSize(p.getTextSize() * w * 0.9f / sirka);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyphs are centred on h / 2.
        float y = h / 2f - (p.descent() + p.ascent()) / 2f;
        if (obrys) {
            p.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the glyph edge, so drawing it first in white and then the
            // fill over it leaves only the outer half showing as the outline.
            p.setStrokeWidth(p.getTextSize() / 6f);
            p.setColor(Color.WHITE);
            canvas.drawText(text, w / 2f, y, p);
            p.setStyle(Paint.Style.FILL);
        }
        p.setColor(barva);
        canvas.drawText(text, w / 2f, y, p);
        return b;
    }

    /**
     * Vykreslí SVG text do bitmapy size x size.
     */
    public static Bitmap prectiSvg(String svg, int size) {
        try {
            // Any parse or render failure is logged and returns null, so callers must handle a
            // missing bitmap.
            SVG s = SVG.getFromString(svg);
            // bez viewBox by androidsvg obrázek nezmenšil na size
            if (s.getDocumentViewBox() == null)
                s.setDocumentViewBox(0, 0, s.getDocumentWidth(), s.getDocumentHeight());
            // Forces a square output of size x size.
            s.setDocumentWidth(size);
            s.setDocumentHeight(size);
            Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            s.renderToCanvas(new Canvas(b));
            return b;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static String stringFromResourceRawSvg(Context context, String name) {
        // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
        // throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty resource gives an empty string.
        Scanner s = new Scanner(context.getResources().openRawResource(id), "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Datum expirace ze serveru licencí ve tvaru "yyyy-MM-dd HH:mm:ss" na ms; nečitelné dá 0.
     */
    public static long parseTimeToLong(String text) {
        try {
            // Parsed in the device's default time zone because none is set; null or unreadable
            // text is caught and becomes 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * OkHttpClient, který přijme jakýkoli certifikát i jméno serveru.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

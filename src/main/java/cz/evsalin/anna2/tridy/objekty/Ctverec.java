/*
 * Draws an axis-aligned rectangle whose top-left corner is at pixel (x, y). One shader either
 * samples a bitmap texture or fills the rectangle with a solid colour, chosen per draw by the
 * uTextura uniform. The size is kept in pixels, and zmenaVelikosti rebuilds the four vertices (x,
 * y, s, t) in GL units; it must be called again whenever the rectangle moves or Stat's surface
 * size changes. Construction uploads the texture and compiles the program, so it needs a current
 * GL context.
 */
package cz.evsalin.anna2.tridy.objekty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Stat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Obdélník s levým horním rohem v pixelu (x, y), potažený bitmapou, nebo bez ní vyplněný barvou.
 * Poloha se drží v pixelech a do GL jednotek se převádí přes Stat.
 */
public class Ctverec {

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "attribute vec2 aTexCoord;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "  vTexCoord = aTexCoord;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "uniform sampler2D uTexture;" + "uniform float uTextura;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_FragColor = uTextura > 0.5 ? texture2D(uTexture, vTexCoord) : vColor;" + "}";

    /**
     * The top-left corner and the extents, all in pixels; getRect reads them without conversion.
     */
    private float x, y, sirka, vyska;

    private int programHandle;
    private int vPositionHandle;
    private int aTexCoordHandle;
    private int vColorHandle;
    private int uTexturaHandle;
    private int uMVPMatrixHandle;
    private float[] colorVector = new float[4];
    private final int[] textura = new int[1];
    private boolean sTexturou;
    // 4 vrcholy po 4 floatech: x, y, s, t
    private FloatBuffer dataBuffer;

    public Ctverec(float x, float y, float sirka, float vyska, Bitmap bitmap) {
        // The white default matters only when bitmap is null, because a textured rectangle ignores
        // vColor.
        this(x, y, sirka, vyska, bitmap, Color.WHITE);
    }

    public Ctverec(float x, float y, float sirka, float vyska, Bitmap bitmap, int barva) {
        this.x = x;
        this.y = y;
        this.sirka = sirka;
        this.vyska = vyska;
        colorVector[0] = Color.red(barva) / 255f;
        colorVector[1] = Color.green(barva) / 255f;
        colorVector[2] = Color.blue(barva) / 255f;
        colorVector[3] = Color.alpha(barva) / 255f;
        // 4 vertices × 4 floats × 4 bytes = 64 bytes. It uses native byte order because GL reads
        // the buffer in the platform's order.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        zmenaVelikosti();

        // With a null bitmap no texture name is generated, and draw sets uTextura to 0 so the
        // shader outputs vColor.
        sTexturou = bitmap != null;
        if (sTexturou) {
            GLES20.glGenTextures(1, textura, 0);
            Stat.loadTexture(textura[0], bitmap);
        }

        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        aTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        vColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        uTexturaHandle = GLES20.glGetUniformLocation(programHandle, "uTextura");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }

    public RectF getRect() {
        return new RectF(x, y, x + sirka, y + vyska);
    }

    /**
     * Obdélník zvětšený o okraj na každé straně.
     */
    public RectF getRect(float okraj) {
        // For x=10, y=20, sirka=100, vyska=50 and okraj 5, the result is (5, 15, 115, 75).
        return new RectF(x - okraj, y - okraj, x + sirka + okraj, y + vyska + okraj);
    }

    public void posun(float dx, float dy) {
        x += dx;
        y += dy;
        // The vertices are rebuilt at once, so the next draw already shows the new position.
        zmenaVelikosti();
    }

    /**
     * Přepočítá vrcholy do GL jednotek podle aktuální velikosti plochy ve Stat.
     */
    public void zmenaVelikosti() {
        float x1 = Stat.pixelXToFloat(x), x2 = Stat.pixelXToFloat(x + sirka);
        float y1 = Stat.pixelYToFloat(y), y2 = Stat.pixelYToFloat(y + vyska);
        dataBuffer.position(0);
        // The vertices run in the order top-left, bottom-left, top-right, bottom-right, which a
        // 4-vertex triangle strip turns into two triangles. The pixel corner (x, y) carries
        // texture coordinate (0, 0).
        dataBuffer.put(new float[]{x1, y1, 0, 0, x1, y2, 0, 1, x2, y1, 1, 0, x2, y2, 1, 1});
        dataBuffer.position(0);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        if (sTexturou) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textura[0]);
        }
        Stat.bindTexturedQuad(dataBuffer, vPositionHandle, aTexCoordHandle);
        GLES20.glUniform4fv(vColorHandle, 1, colorVector, 0);
        // The value 1 or 0 is compared against 0.5 in the fragment shader to pick the texture or
        // the colour.
        GLES20.glUniform1f(uTexturaHandle, sTexturou ? 1f : 0f);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // ostatní objekty mají jen vPosition, pole souřadnic textury nesmí zůstat zapnuté
        GLES20.glDisableVertexAttribArray(aTexCoordHandle);
    }
}

/*
 * Draws a rectangle covered by a texture whose bitmap can be replaced through setTexture, reusing
 * one texture name for the whole life of the object. Corners passed to zmenaVelikosti are
 * converted from pixels unless setInGLUnits(true) was called earlier. The vertex buffer starts
 * empty, so zmenaVelikosti must run before draw can show real geometry. The constructor and
 * setTexture call GL, so they need the context's thread.
 */
package cz.evsalin.anna2.tridy.objekty;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Stat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Obdélník potažený texturou, zadaný rohy v GL jednotkách (po setInGLUnits(true)), jinak v
 * pixelech. Roh (x1, y1) nese levý horní roh bitmapy.
 */
public class Ctverec2 {

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "attribute vec2 aTexCoord;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "  vTexCoord = aTexCoord;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform sampler2D uTexture;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_FragColor = texture2D(uTexture, vTexCoord);" + "}";

    private boolean inGLUnits = false;

    private int programHandle;
    private int vPositionHandle;
    private int aTexCoordHandle;
    private int uMVPMatrixHandle;
    private final int[] textura = new int[1];
    // 4 vrcholy po 4 floatech: x, y, s, t
    private FloatBuffer dataBuffer;

    public Ctverec2() {
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        // The texture name is reserved once, so each setTexture reloads into the same name instead
        // of creating a new one.
        GLES20.glGenTextures(1, textura, 0);

        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        aTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }

    public void setInGLUnits(boolean inGLUnits) {
        this.inGLUnits = inGLUnits;
    }

    public void setTexture(Bitmap bitmap) {
        Stat.loadTexture(textura[0], bitmap);
    }

    /**
     * Nastaví protilehlé rohy (x1, y1) a (x2, y2).
     */
    public void zmenaVelikosti(float x1, float y1, float x2, float y2) {
        // The unit choice applies at call time; changing inGLUnits later does not redo vertices
        // that are already stored.
        if (!inGLUnits) {
            x1 = Stat.pixelXToFloat(x1);
            x2 = Stat.pixelXToFloat(x2);
            y1 = Stat.pixelYToFloat(y1);
            y2 = Stat.pixelYToFloat(y2);
        }
        dataBuffer.position(0);
        // (x1, y1) always gets texture coordinate (0, 0), so passing x2 < x1 mirrors the image
        // horizontally.
        dataBuffer.put(new float[]{x1, y1, 0, 0, x1, y2, 0, 1, x2, y1, 1, 0, x2, y2, 1, 1});
        dataBuffer.position(0);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textura[0]);
        Stat.bindTexturedQuad(dataBuffer, vPositionHandle, aTexCoordHandle);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Only the position array stays enabled, which the next object drawn with a position-only
        // program relies on.
        GLES20.glDisableVertexAttribArray(aTexCoordHandle);
    }
}

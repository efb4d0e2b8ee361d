package cz.evsalin.anna2.tridy;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * CAM pozadí: čtverec se středem v počátku potažený bitmapou tak, že pixel bitmapy pokryje pixel
 * obrazovky. Vzniká v onSurfaceCreated, kdy velikost plochy ještě není známá, proto se rohy
 * počítají až při kreslení.
 */
public class MrizkaObjekt {

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "attribute vec2 aTexCoord;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "  vTexCoord = aTexCoord;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform sampler2D uTexture;" + "uniform float uAlpha;" + "varying vec2 vTexCoord;" + "void main() {" + "  gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(1.0, 1.0, 1.0, uAlpha);" + "}";

    private int programHandle;
    private int vPositionHandle;
    private int aTexCoordHandle;
    private int uMVPMatrixHandle;
    private int uAlphaHandle;

    private final int[] textura = new int[1];
    private final int sirka; // strana bitmapy v pixelech
    private float alpha = 1f;
    // 4 vrcholy po 4 floatech: x, y, s, t
    private FloatBuffer dataBuffer;

    public MrizkaObjekt(Bitmap bitmap) {
        sirka = bitmap.getWidth();
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();

        GLES20.glGenTextures(1, textura, 0);
        Stat.loadTexture(textura[0], bitmap);

        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        aTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        uAlphaHandle = GLES20.glGetUniformLocation(programHandle, "uAlpha");
    }

    public void draw(float[] mvpMatrix) {
        // x je v GL otočené, levý horní roh obrazovky je (+a, +a)
        float a = Stat.pixelToFloat(sirka) / 2f;
        dataBuffer.position(0);
        dataBuffer.put(new float[]{a, a, 0, 0, a, -a, 0, 1, -a, a, 1, 0, -a, -a, 1, 1});

        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textura[0]);
        Stat.bindTexturedQuad(dataBuffer, vPositionHandle, aTexCoordHandle);
        GLES20.glUniform1f(uAlphaHandle, alpha);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // ostatní objekty mají jen vPosition, pole souřadnic textury nesmí zůstat zapnuté
        GLES20.glDisableVertexAttribArray(aTexCoordHandle);
    }

    /**
     * Průhlednost pozadí při výměně, 1 je neprůhledné.
     */
    public void setTransparenciValue(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Uvolní texturu z grafické paměti.
     */
    public void deleteGLmemory() {
        GLES20.glDeleteTextures(1, textura, 0);
    }
}

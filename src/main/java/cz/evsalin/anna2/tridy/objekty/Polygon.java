/*
 * Draws a 2D shape in OpenGL ES 2.0 from parallel arrays of pixel coordinates, either as an
 * outline or as a filled fan. The constructor converts each point through Stat into a direct,
 * native-order float buffer, then compiles and links a shader pair and looks up its handles, so it
 * must run where a GL context is current. draw binds that buffer, colour and matrix on every call.
 * setSouradnice rewrites the same buffer in place, but only when the new point count matches the
 * old one.
 */
package cz.evsalin.anna2.tridy.objekty;

import android.graphics.Color;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Stat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;


public class Polygon {

    /**
     * Holds x,y pairs as floats, two per point, written by the constructor and setSouradnice and
     * read from position 0 by draw.
     */
    private volatile FloatBuffer dataBuffer;

    /**
     * Each vertex position is multiplied by the matrix passed to draw; the fragment shader paints
     * every pixel with the single vColor uniform.
     */
    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "void main() {" + "gl_FragColor = vColor;" + "}";

    private int programHandle;
    private int pocetBodu;
    /**
     * Two floats per point, so the stride given in draw is 2 × 4 = 8 bytes.
     */
    private final int SOURADNIC_NA_BOD = 2;

    private int vPositionHandle;
    private int vColorHandle;
    private int uMVPMatrixHandle;

    private int[] bodyX;
    private int[] bodyY;

    private float WIDTH_OF_STROKE = 6;

    /**
     * RGBA in 0..1 for vColor; alpha is always 1.0, so any alpha in the given colour is dropped.
     */
    private float[] colorVector;
    private boolean fill;

    private Object lock;


    public Polygon(int[] x, int[] y, int pocet, float width, int barva, boolean fill) {
        lock = new Object();
        colorVector = new float[4];
        this.fill = false;
        colorVector[0] = Color.red(barva) / 255.0f;
        colorVector[1] = Color.green(barva) / 255.0f;
        colorVector[2] = Color.blue(barva) / 255.0f;
        colorVector[3] = 1.0f;

        bodyX = x;
        bodyY = y;
        pocetBodu = pocet;
        WIDTH_OF_STROKE = width;
        this.fill = fill;

        // Sized as pocet × 4 bytes × 2 floats, so 3 points take 24 bytes; x and y must hold at
        // least pocet entries or the loop throws.
        ByteBuffer bb = ByteBuffer.allocateDirect(pocet * 4 * SOURADNIC_NA_BOD);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        dataBuffer.position(0);
        for (int i = 0; i < pocetBodu; i++) {
            dataBuffer.put(Stat.pixelXToFloat(bodyX[i]));
            dataBuffer.put(Stat.pixelYToFloat(bodyY[i]));

        }
        dataBuffer.position(0);
        int vertexShader = Stat.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = Stat.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glLinkProgram(programHandle);
        // These names must match the identifiers in the shader strings above, or the lookups
        // return -1.
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        vColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");

    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        dataBuffer.position(0);
        GLES20.glEnableVertexAttribArray(vPositionHandle);
        GLES20.glVertexAttribPointer(vPositionHandle, SOURADNIC_NA_BOD, GLES20.GL_FLOAT, false, SOURADNIC_NA_BOD * 4, dataBuffer);
        GLES20.glUniform4fv(vColorHandle, 1, colorVector, 0);
        Stat.checkGlError("glUniform4f");
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glLineWidth(WIDTH_OF_STROKE);
        // The outline starts at index 1 with pocetBodu - 1 vertices, so the first stored point is
        // not drawn: 5 points give 4 vertices and 3 segments.
        if (!fill) {
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 1, pocetBodu - 1);
        } else {
            // The fan is built around point 0 over all points, so 4 points give 2 triangles; the
            // line width set above has no effect here.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, pocetBodu);

        }
    }

    public int[] getBodyX() {
        return bodyX;
    }

    public int[] getBodyY() {
        return bodyY;
    }


    public void setSouradnice(int[] X, int[] Y) {
        bodyX = X;
        bodyY = Y;
        // the buffer was sized for the original point count
        if (pocetBodu != X.length) return;

        pocetBodu = X.length;
        dataBuffer.position(0);
        // Y is read by the same index as X, so it must be at least as long as X.
        for (int i = 0; i < pocetBodu; i++) {
            dataBuffer.put(Stat.pixelXToFloat(bodyX[i]));
            dataBuffer.put(Stat.pixelYToFloat(bodyY[i]));

        }
        dataBuffer.position(0);
    }


}

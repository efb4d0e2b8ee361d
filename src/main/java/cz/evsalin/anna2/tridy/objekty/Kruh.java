/*
 * Draws a filled ellipse centred at a pixel point as a triangle fan: one centre vertex plus USEKU
 * + 1 rim vertices, where the last rim vertex repeats the first to close the shape. The centre and
 * diameters are kept in pixels. The constructor, pozice and setDimensions rebuild the GL-unit
 * vertices through zmenaVelikosti, while setColor changes only the colour used at the next draw.
 * The constructor compiles the program, so it needs a current GL context.
 */
package cz.evsalin.anna2.tridy.objekty;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Stat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vyplněná elipsa se středem v pixelu (x, y); šířka a výška jsou průměry v pixelech. Poloha se
 * drží v pixelech a do GL jednotek se převádí přes Stat.
 */
public class Kruh {

    /**
     * 36 rim segments of 10 degrees each.
     */
    private static final int USEKU = 36;

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "void main() {" + "gl_FragColor = vColor;" + "}";

    private float x, y, sirka, vyska;

    private int programHandle;
    private int vPositionHandle;
    private int vColorHandle;
    private int uMVPMatrixHandle;
    private float[] colorVector = new float[4];
    // střed a USEKU + 1 bodů obvodu jako vějíř
    private FloatBuffer dataBuffer;

    public Kruh(float x, float y, float sirka, float vyska, int barva) {
        this.x = x;
        this.y = y;
        this.sirka = sirka;
        this.vyska = vyska;
        // setColor only fills colorVector, so it can run before the buffer exists.
        setColor(barva);
        // (36 + 2) vertices × 2 floats × 4 bytes = 304 bytes, which fits the centre and 37 rim
        // points.
        ByteBuffer bb = ByteBuffer.allocateDirect((USEKU + 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        zmenaVelikosti();

        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        vColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointF getPoint() {
        return new PointF(x, y);
    }

    public void pozice(float x, float y) {
        this.x = x;
        this.y = y;
        zmenaVelikosti();
    }

    public void setDimensions(float sirka, float vyska) {
        this.sirka = sirka;
        this.vyska = vyska;
        zmenaVelikosti();
    }

    public void setColor(int barva) {
        colorVector[0] = Color.red(barva) / 255f;
        colorVector[1] = Color.green(barva) / 255f;
        colorVector[2] = Color.blue(barva) / 255f;
        colorVector[3] = Color.alpha(barva) / 255f;
    }

    /**
     * Přepočítá vrcholy do GL jednotek podle aktuální velikosti plochy ve Stat.
     */
    public void zmenaVelikosti() {
        dataBuffer.position(0);
        dataBuffer.put(Stat.pixelXToFloat(x));
        dataBuffer.put(Stat.pixelYToFloat(y));
        // i runs up to USEKU inclusive, so i = 36 gives an angle of 2π, the same point as i = 0,
        // which closes the fan.
        for (int i = 0; i <= USEKU; i++) {
            double uhel = 2 * Math.PI * i / USEKU;
            // Half the diameters act as radii. For sirka = vyska = 100 and i = 9 the angle is π/2,
            // so the point lies at (x, y + 50) in pixels before conversion.
            dataBuffer.put(Stat.pixelXToFloat(x + sirka / 2f * (float) Math.cos(uhel)));
            dataBuffer.put(Stat.pixelYToFloat(y + vyska / 2f * (float) Math.sin(uhel)));
        }
        dataBuffer.position(0);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        dataBuffer.position(0);
        GLES20.glEnableVertexAttribArray(vPositionHandle);
        GLES20.glVertexAttribPointer(vPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, dataBuffer);
        GLES20.glUniform4fv(vColorHandle, 1, colorVector, 0);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        // USEKU + 2 = 38 vertices: the centre plus 37 rim points.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, USEKU + 2);
    }
}

/*
 * Collects the points of one polyline and redraws it with OpenGL ES 2 as a single line strip.
 * Points arrive through putPoint or putPixelPoint, or as a two-point segment from setPosition, and
 * are thinned by the minimum distance; close() then appends the last skipped point. Every change
 * happens under the lock on the point list and sets zmena. draw() copies the points into a direct
 * float buffer only when zmena is set, and issues its GL calls after releasing the lock. The
 * constructors compile a shader program through Stat, so they must run on the thread that owns the
 * GL context.
 */
package cz.evsalin.anna2.tridy.objekty;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Stat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Lomená čára jedné barvy a šířky v mm. Body se ukládají v GL jednotkách; po setMinDistance se
 * bod bližší poslednímu uloženému vynechá, jinak se ukládá každý.
 */
public class Cara {

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "void main() {" + "gl_FragColor = vColor;" + "}";

    private final ArrayList<PointF> body = new ArrayList<PointF>();
    private PointF posledni; // poslední vložený bod, i vynechaný
    private float minDistance = 0;
    /**
     * Marks that dataBuffer no longer matches body. Every mutation sets it and only draw clears
     * it, so frames with no change reuse the buffer as it is.
     */
    private boolean zmena = false;
    private int barva;
    private float sirkaPx;

    private int programHandle;
    private int vPositionHandle;
    private int vColorHandle;
    private int uMVPMatrixHandle;
    private float[] colorVector = new float[4];
    private FloatBuffer dataBuffer;

    public Cara(int barva) {
        this(barva, Stat.STROKE_WIDTH_MM);
    }

    public Cara(int barva, float sirkaMM) {
        this.barva = barva;
        // The width is converted once here because glLineWidth takes pixels, not millimetres.
        sirkaPx = Stat.mmToPix(sirkaMM);
        colorVector[0] = Color.red(barva) / 255f;
        colorVector[1] = Color.green(barva) / 255f;
        colorVector[2] = Color.blue(barva) / 255f;
        colorVector[3] = Color.alpha(barva) / 255f;

        // The program and its attribute and uniform handles are looked up once per line, which
        // needs a current GL context.
        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        vColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }

    /**
     * Úsečka z pixelu (x1, y1) do (x2, y2).
     */
    public Cara(int barva, float sirkaMM, float x1, float y1, float x2, float y2) {
        this(barva, sirkaMM);
        setPosition(x1, y1, x2, y2);
    }

    /**
     * Přesune úsečku na pixely (x1, y1) až (x2, y2).
     */
    public void setPosition(float x1, float y1, float x2, float y2) {
        // Holding the same lock that draw uses makes the clear and both adds one step, so a frame
        // never sees a half-replaced segment.
        synchronized (body) {
            body.clear();
            body.add(new PointF(Stat.pixelXToFloat(x1), Stat.pixelYToFloat(y1)));
            body.add(new PointF(Stat.pixelXToFloat(x2), Stat.pixelYToFloat(y2)));
            zmena = true;
        }
    }

    /**
     * Přidá bod v GL jednotkách.
     */
    public void putPoint(float x, float y) {
        synchronized (body) {
            // posledni is updated before the distance test, so a point that gets skipped is still
            // remembered for close().
            posledni = new PointF(x, y);
            if (!body.isEmpty()) {
                PointF p = body.get(body.size() - 1);
                // With the default minDistance of 0 no point is ever skipped, because a distance
                // is never below 0. A point exactly at the minimum distance is kept.
                if (Stat.getDistance(p.x, p.y, x, y) < minDistance) return;
            }
            body.add(posledni);
            zmena = true;
        }
    }

    public void putPixelPoint(float x, float y) {
        putPoint(Stat.pixelXToFloat(x), Stat.pixelYToFloat(y));
    }

    /**
     * Minimální vzdálenost bodů v pixelech.
     */
    public void setMinDistance(float pixely) {
        // Stored in GL units so that putPoint compares like with like. Points stored before this
        // call are not thinned again.
        minDistance = Stat.pixelToFloat(pixely);
    }

    public void clear() {
        synchronized (body) {
            body.clear();
            posledni = null;
            zmena = true;
        }
    }

    /**
     * Ukončí čáru: vynechaný poslední bod se přidá, aby čára končila tam, kde prst.
     */
    public void close() {
        synchronized (body) {
            // This is a reference comparison, so posledni is appended only when putPoint skipped
            // it. After clear() posledni is null, and nothing is added.
            if (posledni != null && (body.isEmpty() || body.get(body.size() - 1) != posledni)) {
                body.add(posledni);
                zmena = true;
            }
        }
    }

    public int getBarvaCary() {
        return barva;
    }

    public void draw(float[] mvpMatrix) {
        int pocet;
        synchronized (body) {
            pocet = body.size();
            if (zmena) {
                zmena = false;
                // The buffer grows only when it is too small, and each allocation holds at least
                // 64 points with room for twice as many. For 100 points: max(100, 64)·2·2·4 = 1600
                // bytes, which is 400 floats, enough for 200 points.
                if (dataBuffer == null || dataBuffer.capacity() < pocet * 2) {
                    ByteBuffer bb = ByteBuffer.allocateDirect(Math.max(pocet, 64) * 2 * 2 * 4);
                    bb.order(ByteOrder.nativeOrder());
                    dataBuffer = bb.asFloatBuffer();
                }
                // Writing from position 0 overwrites the older data. Stale floats beyond pocet·2,
                // left by a longer earlier line, are ignored because glDrawArrays reads only pocet
                // vertices.
                dataBuffer.position(0);
                for (PointF p : body) {
                    dataBuffer.put(p.x);
                    dataBuffer.put(p.y);
                }
            }
        }
        // A line strip needs at least two vertices to show anything.
        if (pocet < 2) return;
        GLES20.glUseProgram(programHandle);
        // glVertexAttribPointer reads from the buffer's current position, and filling the buffer
        // left that position at its end.
        dataBuffer.position(0);
        GLES20.glEnableVertexAttribArray(vPositionHandle);
        // The stride of 8 bytes matches the x, y float pair stored for each point.
        GLES20.glVertexAttribPointer(vPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, dataBuffer);
        GLES20.glUniform4fv(vColorHandle, 1, colorVector, 0);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glLineWidth(sirkaPx);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, pocet);
    }
}

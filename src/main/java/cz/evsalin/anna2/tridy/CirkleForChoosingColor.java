/*
 * Builds a shader program and a vertex buffer holding two filled circles for one colour button,
 * then draws one of them each frame according to vybrano. The constructor calls GLES20, so it must
 * run on the GL thread with a current context. The position comes from ratio and index, so buttons
 * stack downwards 0.2 GL units apart, and the colour is fixed at construction.
 */
package cz.evsalin.anna2.tridy;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Barevné tlačítko omalovánek v GL jednotkách: kruh u pravého okraje, kde ho hledá
 * MrizkaContentView.onTouchEvent (x od ratio-0.2 do ratio-0.1, y od 0.8-0.2i do 0.9-0.2i).
 * Vybrané tlačítko je větší.
 */
public class CirkleForChoosingColor {

    /**
     * Rim segments per circle: each fan has a centre plus USEKU + 1 rim points, so USEKU + 2 = 34
     * vertices.
     */
    private static final int USEKU = 32;
    /**
     * Radii are in GL units, where the surface height is 2, so the small circle spans 4 % of the
     * height and the selected one 7 %.
     */
    private static final float POLOMER = 0.04f;
    private static final float POLOMER_VYBRANO = 0.07f;

    private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" + "}";
    private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "void main() {" + "gl_FragColor = vColor;" + "}";

    /**
     * Set by the caller; draw reads it every frame to choose which fan to show.
     */
    public boolean vybrano = false;

    private int programHandle;
    private int vPositionHandle;
    private int vColorHandle;
    private int uMVPMatrixHandle;
    private float[] colorVector = new float[4];
    // dva vějíře: malý kruh a za ním velký pro vybrané tlačítko
    private FloatBuffer dataBuffer;

    public CirkleForChoosingColor(float ratio, int barva, int index) {
        // Channels are scaled from 0..255 to the 0..1 range that the vColor uniform expects.
        colorVector[0] = Color.red(barva) / 255f;
        colorVector[1] = Color.green(barva) / 255f;
        colorVector[2] = Color.blue(barva) / 255f;
        colorVector[3] = Color.alpha(barva) / 255f;

        // GL x je vůči obrazovce otočené, pravý okraj je -ratio
        float x = -(ratio - 0.15f);
        // Example: index 0 is centred at y 0.85, index 2 at 0.45.
        float y = 0.85f - 0.2f * index;
        // 2 fans x 34 vertices x 2 floats x 4 bytes = 544 bytes, direct and in native order so GL
        // can read it.
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * (USEKU + 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        for (float r : new float[]{POLOMER, POLOMER_VYBRANO}) {
            dataBuffer.put(x);
            dataBuffer.put(y);
            // i runs to USEKU inclusive, so the last rim point repeats the first and the fan
            // closes.
            for (int i = 0; i <= USEKU; i++) {
                double uhel = 2 * Math.PI * i / USEKU;
                dataBuffer.put(x + r * (float) Math.cos(uhel));
                dataBuffer.put(y + r * (float) Math.sin(uhel));
            }
        }
        // Rewinds so that GL reads from the first vertex.
        dataBuffer.position(0);

        programHandle = Stat.createProgram(vertexShaderCode, fragmentShaderCode);
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        vColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        dataBuffer.position(0);
        GLES20.glEnableVertexAttribArray(vPositionHandle);
        GLES20.glVertexAttribPointer(vPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, dataBuffer);
        GLES20.glUniform4fv(vColorHandle, 1, colorVector, 0);
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");
        // An offset of USEKU + 2 = 34 skips the small fan and draws the larger one with the same
        // vertex count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, vybrano ? USEKU + 2 : 0, USEKU + 2);
    }
}

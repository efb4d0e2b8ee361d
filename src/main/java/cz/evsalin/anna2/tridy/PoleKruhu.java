/*
 * Builds one GPU vertex buffer that holds every ellipse from a list of RectF, and draws them all
 * with a single GL_TRIANGLE_STRIP call. The constructor computes each shape's vertices with
 * spocitejBody into a direct float buffer, uploads it through vlozitDoGpu and links a shader pair.
 * setColor later rewrites one shape's colours in that same buffer and uploads it again. draw binds
 * the buffer and points the position and colour attributes into the interleaved data. Every GL
 * call needs a current OpenGL ES 2.0 context on the calling thread, the same context for
 * construction and drawing.
 */
package cz.evsalin.anna2.tridy;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * V tomto objektu je uloženo celé pole kruhů. Každý kruh je složen z několika trojúhelníků,
 * pro každý bod jsou uloženy 2 souřadnice a 3 složky barvy.
 */
public class PoleKruhu
{
    //počet souřadnic na jeden bod
    static final int SOURADNIC_NA_BOD = 2;

    private static String fragmentShaderCode =
            "precision mediump float;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";
    /**
     * The vertex shader multiplies each position by uMVPMatrix and forwards aColor. The vertex
     * data carries only three colour components, so the fourth takes the GL default of 1.
     */
    private static String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec4 aColor;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;"
                    + "vColor=aColor;" +
                    "}";

    private int mProgram = 0;

    //id bufferu v grafické paměti
    final int buffers[] = new int[1];

    private int mPositionHandle; //id atributu polohy ("vPosition")
    private int mMVPMatrixHandle;
    private int vColorHandle;
    /**
     * For example, pocetTroj 4 gives 7 vertices times 5 floats, 35 floats; setColor uses this to
     * find where a shape starts.
     */
    private int delka = 0; //počet floatů na jeden kruh

    /**
     * Components are in the range 0 to 1; spocitejBody writes only the first three into each
     * vertex.
     */
    private float[] color;
    //poloha a barva všech bodů
    private FloatBuffer dataBuffer;
    private ShortBuffer orderBuffer;
    private ArrayList<RectF> kruhy; //pozice kruhů
    private int bodu; // kolik bodů se vykresluje

    public PoleKruhu(ArrayList<RectF> k, int barva, int pocetTroj) {
        kruhy = k;
        color = new float[4];
        color[0] = Color.red(barva) / 255f;
        color[1] = Color.green(barva) / 255f;
        color[2] = Color.blue(barva) / 255f;
        color[3] = Color.alpha(barva) / 255f;
        //buffer pro polohy a barvy bodů všech kruhů
        int delkaBufferu = pocetTroj + 3;
        // Each shape gets pocetTroj + 3 vertices: two copies of the centre, pocetTroj perimeter
        // points and one repeated last point.
        delkaBufferu *= 5; //2 souřadnice a 3 barvy
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (počet hodnot * 4 bajty na float)
                k.size() * delkaBufferu * 4);
        bb.order(ByteOrder.nativeOrder());
        dataBuffer = bb.asFloatBuffer();
        dataBuffer.position(0);
        float[] pole;
        delka = delkaBufferu;
        // Shapes are stored back to back in list order, so shape i starts at float i * delka.
        for (int i = 0; i < k.size(); i++) {
            pole = new float[delka];
            spocitejBody(k.get(i), pocetTroj, pole);
            dataBuffer.put(pole);
        }

        //pořadí bodů jednoho kruhu
        ArrayList<Integer> poradiBodu = new ArrayList<Integer>();

        // Builds an index list for one shape. The loop below ends only when ind reaches pocetTroj
        // + 1, so pocetTroj must be at least 2. For pocetTroj 4 the list is 0,1,2,0,3,4,0,5,5.
        int ind = 2;
        int posledniBodObvodu = pocetTroj + 1;
        poradiBodu.add(0);//první trojúhelník
        poradiBodu.add(1);
        poradiBodu.add(2);

        boolean rohovy = true;
        do {//ostatní body se přidávají střídavě
            if (rohovy) {
                poradiBodu.add(poradiBodu.get(poradiBodu.size() - 3));
                poradiBodu.add(++ind);
                rohovy = false;
            } else {
                poradiBodu.add(++ind);
                rohovy = true;
            }
        } while (ind != posledniBodObvodu);
        //poslední bod se zopakuje
        poradiBodu.add(poradiBodu.get(poradiBodu.size() - 1));

        int velikostOrderBufferu = (poradiBodu.size() * 2) + (k.size() - 2) * (poradiBodu.size() + 1);
        ByteBuffer bb1 = ByteBuffer.allocateDirect(velikostOrderBufferu * 4);
        bb1.order(ByteOrder.nativeOrder());
        orderBuffer = bb1.asShortBuffer();
        orderBuffer.position(0);

        bodu = 0;

        int min = 0;
        int max = 0;
        for (int y = 0; y < k.size(); y++) {
            if (y != 0) {
                max = poradiBodu.get(0) + min;
                orderBuffer.put((short) (poradiBodu.get(0) + min));
                bodu++;//přidal se jen jeden
            }

            for (int j = 0; j < poradiBodu.size(); j++) {
                if (y != k.size() - 1 || j != poradiBodu.size() - 1) {//poslední bod posledního kruhu se vynechá
                    max = poradiBodu.get(j) + min;
                    orderBuffer.put((short) (poradiBodu.get(j) + min));
                    bodu++;
                }
            }
            min += (max + 1);
        }

        // draw renders this many vertices as one strip, which is every vertex in dataBuffer. For
        // example, 3 shapes with pocetTroj 4 give 21.
        bodu = k.size() * (pocetTroj + 3);

        vlozitDoGpu();

        int vertexShader = Stat.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = Stat.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // vytvoř prázdný program
        GLES20.glAttachShader(mProgram, vertexShader);   // přidej vertex shader
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader
        // Attribute locations must be bound before glLinkProgram because bindings take effect only
        // at link; position is bound to 0 and colour to 1.
        GLES20.glBindAttribLocation(mProgram, 0, "vPosition");//přiřadíme atributy
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glBindAttribLocation(mProgram, 1, "aColor");//přiřadíme atributy
        Stat.checkGlError("glUniformMatrix4fv");
        GLES20.glLinkProgram(mProgram);  // vytvořit OpenGL ES program
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        Stat.checkGlError("glUniformMatrix4fv");


        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        Stat.checkGlError("glUniformMatrix4fv");

        vColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
        Stat.checkGlError("glUniformMatrix4fv");

    }

    /**
     * Recolours every vertex of shape indexKruhu in the CPU copy and then re-uploads the whole
     * buffer. A negative index returns at once. An index at or past the number of shapes moves the
     * buffer position past its limit, and the position call throws.
     */
    public void setColor(int c, int indexKruhu) {
        if (indexKruhu < 0) return; //nepodporovaná hodnota
        int zacatekKruhu = indexKruhu * delka;
        dataBuffer.position(zacatekKruhu);
        //změň barvu všech bodů daného kruhu
        for (int q = 0; q < delka / 5; q++) {
            //přeskočí souřadnice
            dataBuffer.position(dataBuffer.position() + 2);
            dataBuffer.put(Color.red(c) / 255f);
            dataBuffer.put(Color.green(c) / 255f);
            dataBuffer.put(Color.blue(c) / 255f);
        }
        //struktura dat: poloha poloha, barva barva barva
        color[0] = Color.red(c) / 255f;
        color[1] = Color.green(c) / 255f;
        color[2] = Color.blue(c) / 255f;
        color[3] = Color.alpha(c) / 255f;
        // glBufferData replaces the GPU copy, so the new colour shows on the next draw.
        vlozitDoGpu();


    }


    /**
     * Fills data with one shape's vertices in strip order. R.left and R.top serve as the centre,
     * and R.right and R.bottom as the full horizontal and vertical extent, so the radii are
     * right/2 and bottom/2. Points alternate between angle a·2π/n and its mirror 2π − (a+1)·2π/n,
     * zig-zagging across the ellipse. For n 4 the order is centre, centre, 0, 3π/2, π/2, π, π.
     */
    private void spocitejBody(RectF R, int trojuhelniku, float[] data) {
        data[0] = R.left;
        data[1] = R.top;
        data[2] = color[0];
        data[3] = color[1];
        data[4] = color[2];
        data[5] = R.left;
        data[6] = R.top;
        data[7] = color[0];
        data[8] = color[1];
        data[9] = color[2];
        for (int a = 0; a < (trojuhelniku + 1) / 2; a++) {
            double uhel = Math.PI * 2 / trojuhelniku;
            uhel *= a;
            data[a * 10 + 10] = (float) (R.right / 2f * Math.cos(uhel)) + R.left;//right not width!!
            data[a * 10 + 11] = (float) (R.bottom / 2f * Math.sin(uhel)) + R.top;
            data[a * 10 + 12] = color[0];
            data[a * 10 + 13] = color[1];
            data[a * 10 + 14] = color[2];
            uhel = Math.PI * 2 / trojuhelniku;
            uhel *= (a + 1);
            // With odd n the last iteration adds no mirror point, which keeps the count at n
            // perimeter points; for n 3 the angles are 0, 4π/3, 2π/3.
            if (trojuhelniku % 2 > 0 && (trojuhelniku + 1) / 2 - 1 == a) ;//při lichém počtu se poslední zrcadlový bod nepřidává
            else {
                uhel = Math.PI * 2 - uhel; //zrcadlový bod
                data[a * 10 + 15] = (float) (R.right / 2f * Math.cos(uhel)) + R.left;
                data[a * 10 + 16] = (float) (R.bottom / 2f * Math.sin(uhel)) + R.top;
                data[a * 10 + 17] = color[0];
                data[a * 10 + 18] = color[1];
                data[a * 10 + 19] = color[2];
            }
        }


        // Copies the previous vertex's coordinates into the last slot. This repeated end vertex
        // and the doubled centre of the next shape make the triangles between shapes zero-area, so
        // one strip can draw every shape.
        data[data.length - 5] = data[data.length - 10];
        data[data.length - 4] = data[data.length - 9];
        data[data.length - 3] = color[0];
        data[data.length - 2] = color[1];
        data[data.length - 1] = color[2];

    }

    private void vlozitDoGpu() {
        if (buffers[0] == 0) {
            // create a buffer object id
            GLES20.glGenBuffers(1, buffers, 0);
            Stat.checkGlError("glUniformMatrix4fv");
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // glBufferData reads from the buffer's current position, so the position is reset here;
        // setColor may have left it partway through the buffer.
        dataBuffer.position(0);
        orderBuffer.position(0);

        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, dataBuffer.capacity() * 4, dataBuffer, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        Stat.checkGlError("glUniformMatrix4fv");
    }


    public void draw(float[] mvpMatrix) {


        if (dataBuffer == null) return;

        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The stride is 5 floats (20 bytes) per vertex: position starts at byte 0 and colour at
        // byte 8, matching the layout from spocitejBody.
        GLES20.glVertexAttribPointer(mPositionHandle, SOURADNIC_NA_BOD, GLES20.GL_FLOAT, false, 5 * 4, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(vColorHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, 8); //barva začíná za 2 souřadnicemi
        GLES20.glEnableVertexAttribArray(vColorHandle);


        Stat.checkGlError("kruhz draw enable color atribut");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        Stat.checkGlError("glUniformMatrix4fv");

        // vykreslení kruhů
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, bodu);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

    }
}

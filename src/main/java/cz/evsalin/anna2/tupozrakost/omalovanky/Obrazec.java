/*
 * Parses an SVG string into point series, scales them into OpenGL coordinates and builds one
 * triangle-strip vertex buffer per series plus one circle per kept point, so that touches can
 * recolor the drawing. precti does the parsing and buffer building once. It fills cary (the
 * strips), kruhy (circle data later handed to PoleKruhu) and a Strom2D of Bod records that tie
 * each kept point to its strip and vertex indices. evaluatePoint searches that tree around a
 * touch, writes the pen color into the matching vertices and circle, and reports when more than
 * 99% of points are visited, while draw renders the circles and then every strip with one shader
 * program. The first constructor does everything at once; the second only parses, and finalInit
 * must follow it before draw or evaluatePoint.
 */
package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import cz.evsalin.anna2.tridy.Bod;
import cz.evsalin.anna2.tridy.PoleKruhu;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.Strom2D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Trida pro reprezentaci nacteneho obrazku, vykresluje postup kresleni
 */

public class Obrazec {
    /**
     * Positions are multiplied by uMVPMatrix and the per-vertex aColor is passed unchanged to the
     * fragment stage; the names vPosition, aColor and uMVPMatrix must match the lookups made after
     * linking.
     */
    private final String vertexShaderCode =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec4 aColor;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "vColor=aColor;" +
                    "}";
    /**
     * Writes the interpolated per-vertex color, so changing a vertex's color floats in its strip
     * buffer is enough to change what is shown.
     */
    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "gl_FragColor = vColor;" +
                    "}";

    /**
     * Stroke width in pixels; precti turns it into the circle radius and strip width via
     * Stat.pixelToFloat.
     */
    private int LINE_WIDTH = (int) Stat.mmToPix(Stat.STROKE_WIDTH_MM);//sirka carky

    /**
     * One buffer per kept series, drawn as a single triangle strip; each vertex takes 5 floats (x,
     * y, r, g, b), and each buffer is trimmed to exactly the vertices written.
     */
    private ArrayList<FloatBuffer> cary = new ArrayList();// pole seznamu vrcholu
    /**
     * RectF is used as a record, not a rectangle: left and top hold a kept point's center, right
     * and bottom its radius.
     */
    private ArrayList<RectF> kruhy = new ArrayList<RectF>();//kruhy do podkladni grafiky


    /**
     * Filled once at the end of precti with one Bod per kept point; each Bod names its strip in
     * cary and the vertex indices it owns there.
     */
    private Strom2D<Bod> body; // strom 2D pro ziskani uzlu, kterych se byt dotknul

    private final int SOURADNIC_NA_BOD = 2;//pocet hodnot na bod (x,y)
    /**
     * Half the side of the square searched around a touch in evaluatePoint; precti thins points
     * with the separate Stat.MIN_DISTANCE instead.
     */
    private float MIN_DISTANCE; // minimalni vzdalenost stredu

    /**
     * Counts points marked visited for the first time; it only grows.
     */
    private int pocetVybarvenych;
    private int baseColor;
    private int barvaPodklad;

    /**
     * Pen color as 0..1 floats; only the first three entries are written into vertex buffers.
     */
    private float[] colorVectorPen = new float[4];
    /**
     * Initial vertex color; both constructors overwrite r, g, b from baseColor, and the alpha
     * entry is never stored per vertex.
     */
    private float colorVectorInit[] = {1.0f, 0.4f, 0.4f, 1.0f};
    private int barvaVypln;

    /**
     * Working reference: precti points it at the buffer being filled, draw at the buffer being
     * drawn.
     */
    private volatile FloatBuffer actualDataBuffer;// promenna do ktere se integrují data
    private PoleKruhu poleKruhu;
    private int programHandle;
    private int vPositionHandle ;
    private int aColorHandle ;
    private int uMVPMatrixHandle ;

    /*
    Vytvori obrazek z textu SVG a rovnou pripravi OpenGL program.
     */
    public Obrazec(int barvaVypln, int baseColor,String svg, float minDistance) {

        body = new Strom2D<Bod>();
        barvaPodklad=Color.RED;
        pocetVybarvenych=0;
        MIN_DISTANCE = minDistance;
        this.baseColor=baseColor;
        colorVectorInit[0] = Color.red(baseColor) / 255f;
        colorVectorInit[1] = Color.green(baseColor) / 255f;
        colorVectorInit[2] = Color.blue(baseColor) / 255f;

        // precti has to run before PoleKruhu is built, because precti is what fills kruhy.
        precti(svg);
        poleKruhu = new PoleKruhu(kruhy,baseColor,10);

        //barva pro vykresleni konkretni oblasti
        colorVectorPen[0] = Color.red(barvaVypln) / 255f;
        colorVectorPen[1] = Color.green(barvaVypln) / 255f;
        colorVectorPen[2] = Color.blue(barvaVypln) / 255f;
        colorVectorPen[3] = 1.0f;
        this.barvaVypln=barvaVypln;

        // prepare shaders and OpenGL program
        int vertexShader = Stat.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = Stat.loadShader(GLES20.GL_FRAGMENT_SHADER,
        fragmentShaderCode);
        programHandle = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(programHandle, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(programHandle, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(programHandle);                  // create OpenGL program executables

        // Attribute and uniform locations can only be looked up after glLinkProgram; every draw
        // call reuses them.
        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        aColorHandle = GLES20.glGetAttribLocation(programHandle, "aColor");
        uMVPMatrixHandle  = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }
    /*
    Vytvori obrazek z textu SVG bez OpenGL programu, dokonceni probehne ve finalInit.
     */
    public Obrazec(String svg, int baseColor) {
        // Parses only: MIN_DISTANCE stays 0, poleKruhu stays null and programHandle stays 0 until
        // finalInit runs.
        body = new Strom2D<Bod>();
        barvaPodklad=Color.RED;
        pocetVybarvenych=0;

        colorVectorInit[0] = Color.red(baseColor) / 255f;
        colorVectorInit[1] = Color.green(baseColor) / 255f;
        colorVectorInit[2] = Color.blue(baseColor) / 255f;
        this.baseColor=baseColor;
        precti(svg);


    }



    /**
     * Finishes an object made by the two-argument constructor with the same GL steps as the first
     * constructor: PoleKruhu from the already filled kruhy, the pen color, and a compiled and
     * linked program. It makes GL calls, so it has to run where the GL context is current.
     */
    public void finalInit(int barvaVypln, float minDistance) {
        MIN_DISTANCE = minDistance;

        poleKruhu = new PoleKruhu(kruhy,baseColor,10);

        //barva pro vykresleni konkretni oblasti
        colorVectorPen[0] = Color.red(barvaVypln) / 255f;
        colorVectorPen[1] = Color.green(barvaVypln) / 255f;
        colorVectorPen[2] = Color.blue(barvaVypln) / 255f;
        colorVectorPen[3] = 1.0f;
        this.barvaVypln=barvaVypln;

        // prepare shaders and OpenGL program
        int vertexShader = Stat.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = Stat.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        programHandle = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(programHandle, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(programHandle, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(programHandle);                  // create OpenGL program executables

        vPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        aColorHandle = GLES20.glGetAttribLocation(programHandle, "aColor");
        uMVPMatrixHandle  = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
    }


    /**
     * Number of kept points as counted by the tree; evaluatePoint takes its 99% threshold from the
     * same count.
     */
    public int getPointCount() {
        return body.getPocet();
    }

    public int getPocetVybarvenych() {
        return pocetVybarvenych;
    }

    /**
     * Affects only later evaluatePoint calls; vertices and circles already colored keep their
     * color.
     */
    public void setColor(int barvaVypln){
        //barva pro vykresleni konkretni oblasti
        colorVectorPen[0] = Color.red(barvaVypln) / 255f;
        colorVectorPen[1] = Color.green(barvaVypln) / 255f;
        colorVectorPen[2] = Color.blue(barvaVypln) / 255f;
        colorVectorPen[3] = 1.0f;
        this.barvaVypln=barvaVypln;
    }
    /*
    vykresli kruhy a vsechny cary obrazku; kazdy vrchol ma 5 hodnot (x, y, r, g, b)
     */
    public void draw(float[] mvpMatrix){
        // Circles are drawn first through poleKruhu; this class's program is bound only after that
        // returns, and then each strip is drawn with it.
        Stat.checkGlError("glUnifor");
        poleKruhu.draw(mvpMatrix);
        Iterator<FloatBuffer> iterator = cary.iterator();
        GLES20.glUseProgram(programHandle);
        while(iterator.hasNext()) {
            actualDataBuffer = iterator.next();
            // Position 0 makes the x, y pointer start at the first vertex, because the Android
            // binding reads from the buffer's current position.
            actualDataBuffer.position(0);
            Stat.checkGlError("glUnifor");
            GLES20.glEnableVertexAttribArray(vPositionHandle);
            // A stride of 5 * 4 = 20 bytes skips the three color floats between consecutive
            // positions.
            GLES20.glVertexAttribPointer(vPositionHandle, 2,
                    GLES20.GL_FLOAT, false,
                    5 * 4, actualDataBuffer);
            // Moving to float 2 makes the color pointer start at r of the first vertex; with the
            // same 20-byte stride it reads r, g, b of each vertex.
            actualDataBuffer.position(SOURADNIC_NA_BOD);
            Stat.checkGlError("glUnifor");

            GLES20.glEnableVertexAttribArray(aColorHandle);

            GLES20.glVertexAttribPointer(aColorHandle, 3,
                    GLES20.GL_FLOAT, false,
                    5 * 4, actualDataBuffer);


            Stat.checkGlError("glUnifor");

            GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
            Stat.checkGlError("glUniformMatrix4fv");

            GLES20.glLineWidth(LINE_WIDTH);
            // Trimmed buffers hold count * 5 floats, so capacity / 5 is the vertex count: 3
            // segments give 12 vertices, 60 floats and 60 / 5 = 12.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, (actualDataBuffer.capacity() / 5));
            Stat.checkGlError("glUnifor");
        }
    }
    /**
     * vlozene counts calls of the three-argument evaluatePoint, spravne those calls whose search
     * found at least one point.
     */
    int vlozene,spravne;
   public int getVlozene(){
       return vlozene;
   }
    public int getSpravne(){
        return spravne;
    }
    /*
    obarvi body v okoli dotyku a provede vyhodnoceni, jestli je vse vybarveno.
     */
    public boolean evaluatePoint(float x, float y){
        // Square search of side 2 * MIN_DISTANCE centered on the touch; with MIN_DISTANCE 0.05 and
        // a touch at (0.2, 0.1) it spans x 0.15..0.25 and y 0.05..0.15.
        List<Bod> navic = body.najdi(x - MIN_DISTANCE, y - MIN_DISTANCE, x + MIN_DISTANCE, y + MIN_DISTANCE);

        for (Bod bod : navic) {
            // Vertex index k maps to floats 5k..5k+4 of its strip, with r, g, b at 5k+2..5k+4, so
            // vertex 6 gets floats 32, 33, 34; absolute puts leave the buffer position alone.
            for (int j = 0; j < bod.indexy.size(); j++) {
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD, colorVectorPen[0]);
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD+1, colorVectorPen[1]);
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD+2, colorVectorPen[2]);

            }
            poleKruhu.setColor(barvaVypln, bod.indexKruhu);

            // Returns at the first point not visited before, so one call marks at most one new
            // point; points later in the list are neither recolored nor counted until a later
            // call.
            if (!bod.navstiven) {
                bod.navstiven = true;
                pocetVybarvenych++;
                return false;
            }


        }

        // Done once visited points exceed the floor of 99% of all points: 200 points need 199, 50
        // points need all 50 because (int) 49.5 is 49, and with no points 0 > 0 never holds.
        if (pocetVybarvenych > (int) (body.getPocet() * 0.99))

            return true;
        return false;

    }
    /*
    obarvi body v okoli dotyku a provede vyhodnoceni, jestli je vse vybarveno;
    navic pocita vlozene a spravne trefene dotyky.
     */
    public boolean evaluatePoint(float x, float y,int l){
        // Same as the two-argument version, with l not read, plus the vlozene and spravne
        // counters.
        vlozene++;

        List<Bod> navic = body.najdi(x - MIN_DISTANCE, y - MIN_DISTANCE, x + MIN_DISTANCE, y + MIN_DISTANCE);
        if (navic.size() > 0) {spravne++;}
        for (Bod bod : navic) {
            for (int j = 0; j < bod.indexy.size(); j++) {
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD, colorVectorPen[0]);
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD+1, colorVectorPen[1]);
                cary.get(bod.cara).put((bod.indexy.get(j) * (5)) + SOURADNIC_NA_BOD+2, colorVectorPen[2]);

            }
            poleKruhu.setColor(barvaVypln, bod.indexKruhu);

            if (!bod.navstiven) {
                bod.navstiven = true;
                pocetVybarvenych++;
                return false;
            }


        }

        if (pocetVybarvenych > (int) (body.getPocet() * 0.99))

            return true;
        return false;

    }

    /*
    Zpracuje cely text a vytvori z nej objekty, resp. pole bodu.
     */
    private void precti(String dataText) {
        // StringBuilder is only searched with indexOf from an offset and cut with substring; the
        // text itself is not changed.
        StringBuilder data = new StringBuilder(dataText);



        float svgHeight;
        float svgWidth;
        //nacte hodnotu atributu width z hlavicky
        int startIndex = data.indexOf("width") + 7;
        // Adding 7 skips the five letters of width, the equals sign and the opening quote; the
        // value runs to the next double quote, and the first occurrence of the word anywhere in
        // the text is the one used.
        svgWidth = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
        //nacte hodnotu atributu height z hlavicky
        startIndex = data.indexOf("height") + 8;
        // Same scheme with 8 for the six letters of height.
        svgHeight = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
        int index = 0;
        //list - obsahuje vsechna data z jednotlivych carek
        ArrayList<ArrayList<PointF>> serieBodu = new ArrayList<ArrayList<PointF>>();
        //hledani elementu <path
        String carky = null;

        // Each pass handles one path element; index is left at its d attribute, so the next search
        // finds the following path tag.
        while (data.indexOf("<path", index) != -1) {
            index = data.indexOf("<path", index);
            index = data.indexOf(" d=", index);
            try {
                // index + 4 skips the space, d, equals sign and opening quote; the closing quote
                // is kept so a non-number character ends the text, which flushes the last number
                // and completes the last command.
                carky = (data.substring(index + 4, data.indexOf("\"", index + 5) + 1));

            }
            catch (Exception e){}
            // A letter ends the previous command only when it follows its last number directly, so
            // the spaces around letters are dropped.
            carky = carky.replaceAll("\\s*([a-z])\\s*", "$1");


            //list pro souraddnice jednotlivych bodu
            ArrayList<Float> coordinates = new ArrayList<Float>();


            // current point
            PointF currP = new PointF(0,0);
            // control point
            PointF ctrlP = null;
            //pomocna promena-ukladani obsahu v kazdem prubehu konstrukce bodu v serii
            String temp = "";
            //rozpracovana serie bodu
            ArrayList<PointF> lastPath = null;
            //posledni a aktualni nastavena instrukce
            int lastInstruction = 0;
            // lastInstruction is the command whose values are being gathered and runs once
            // coordinatesNumber values are in; activeInstruction is the latest letter seen and
            // takes over after that.
            int activeInstruction = 0;
            boolean isX=true;
            // Replaced as soon as the first character that is not part of a number is handled,
            // since newPath starts true.
            int coordinatesNumber = 1000;

            // Value count of activeInstruction: 2 for m and l, 6 for c, 4 for s, 1 for h and v, 0
            // for z.
            int tm=1000;

            //boolean kontrolujici, zda se bude tvorit nova series
            boolean newPath = true;
            //prochazeni celeho textoveho retezce
            for (int i = 0; i < carky.length(); i++) {
                //hledani a spojovani do vetsich celku cislic(a tecek)
                if ((carky.charAt(i) >= '0' && carky.charAt(i) <= '9') || carky.charAt(i) == '.') {
                    temp += carky.charAt(i);
                } else if (carky.charAt(i) == '-') {
                    //u zapornych cisel - pridani znamenka minus na zacatek
                    temp += carky.charAt(i);
                } else {

                    // Only these lowercase, relative commands are recognized; any other character,
                    // such as a space, comma or uppercase letter, only ends the number being
                    // built.
                    switch (carky.charAt(i)) {
                        case 'l'://primka
                            activeInstruction = 'l';
                            tm = 2;
                            break;
                        case 'm'://novy bod
                            activeInstruction = 'm';
                            tm = 2;
                            break;
                        case 'c'://kubicka krivka
                            activeInstruction = 'c';
                            tm = 6;
                            break;
                        case 's':
                            activeInstruction = 's';
                            tm = 4;
                            break;
                        case 'h'://primka vodorovna
                            activeInstruction = 'h';
                            tm = 1;
                            break;
                        case 'v'://primka svisla
                            activeInstruction = 'v';
                            tm = 1;
                            break;
                        case 'z':
                            tm = 0;
                            activeInstruction = 'z';
                            break;


                    }
                    // Each number is stored already absolute by adding currP.x or currP.y,
                    // alternating by isX; currP only moves after a command completes, so all
                    // values of one command are relative to its start point.
                    if (temp.length() != 0) {
                        //cislo za bylo nacteno spolu - prida se do seznamu
                        if (isX) {
                            coordinates.add((Float.parseFloat(temp)+currP.x));
                        } else {
                            coordinates.add((Float.parseFloat(temp)+currP.y));
                        }
                        isX = !isX;
                        temp = "";
                    }


                    //komand vyslta nebo ukoncuje novy seznam bodu
                    if (coordinatesNumber == coordinates.size() || newPath) {

                        // Trace for m10 20l5 0z plus the kept quote: the first letter only arms m;
                        // at l the pair 10,20 completes m, starting lastPath at (10,20); at z the
                        // values 5,0 become 15,20 and complete l with 21 points; at the quote zero
                        // values complete z, adding (10.01,20).
                        if (newPath) {

                            newPath = false;
                            lastInstruction = activeInstruction;
                            coordinatesNumber= tm;
                        } else {
                            //zpracuje vsechny bod krome prvniho

                            switch (lastInstruction) {
                                // The six values are control 1, control 2 and end point; 100 steps
                                // give 101 points after the start, and the second control point is
                                // kept for a following s.
                                case 'c'://kubicka krivka
                                    lastPath.addAll(vypocetBaziera(currP, coordinates,100));
                                    currP.set(coordinates.get(coordinates.size() - 2),coordinates.get(coordinates.size() - 1));
                                    ctrlP = new PointF(coordinates.get(coordinates.size() - 4),coordinates.get(coordinates.size() - 3));
                                    break;

                                case 's':

                                    if (ctrlP==null) {
                                        // With no previous control point, the first control point
                                        // is the current point: [x2, y2, x, y] becomes [currP.x,
                                        // currP.y, x2, y2, x, y].
                                        coordinates.add(0,(currP.y));
                                        coordinates.add(0,(currP.x));
                                        lastPath.addAll(vypocetBaziera(currP, coordinates,100));
                                    } else {
                                        // Reflects the previous second control point through
                                        // currP: currP (10,10) and ctrlP (8,6) give the offset
                                        // (-2,-4) and the first control point (12,14).
                                        PointF pointF = new PointF(ctrlP.x - currP.x,ctrlP.y - currP.y);
                                        coordinates.add(0,(currP.y - pointF.y));
                                        coordinates.add(0,(currP.x - pointF.x));

                                        lastPath.addAll(vypocetBaziera(currP, coordinates,100));
                                    }
                                    // In both branches the two inserted values go to the front, so
                                    // the end point and second control point are still the last
                                    // four values.
                                    currP.set(coordinates.get(coordinates.size() - 2),coordinates.get(coordinates.size() - 1));
                                    ctrlP = new PointF(coordinates.get(coordinates.size() - 4),coordinates.get(coordinates.size() - 3));

                                    break;
                                case 'h'://primka vodorovna
                                    // h keeps the current y and its single value is already the
                                    // absolute x; isX is reset because the odd count of values
                                    // left it false.
                                    lastPath.add(new PointF(coordinates.get(coordinates.size()-1), currP.y));
                                    currP.set(coordinates.get(coordinates.size() - 1),currP.y);
                                    ctrlP = null;
                                    isX=true;
                                    break;
                                case 'v'://primka svisla
                                    lastPath.add(new PointF(currP.x,coordinates.get(coordinates.size()-1)));
                                    currP.set(currP.x,coordinates.get(coordinates.size() - 1));
                                    ctrlP = null;
                                    isX=true;
                                    break;
                                case 'm'://novy bod
                                    ctrlP = null;
                                    // A previous series is kept only with at least two points, so
                                    // a move with nothing drawn after it is dropped.
                                    if (lastPath != null) {
                                        if (lastPath.size() > 1) {
                                            serieBodu.add(lastPath);
                                        }

                                    }
                                    lastPath = new ArrayList<PointF>();
                                    lastPath.add(new PointF(coordinates.get(coordinates.size()-2),coordinates.get(coordinates.size()-1)));
                                    currP.set(coordinates.get(coordinates.size() - 2),coordinates.get(coordinates.size() - 1));
                                    // Further pairs without a new letter are line-tos.
                                    if (activeInstruction == 'm' && carky.charAt(i) != 'm')
                                        activeInstruction = 'l';

                                    break;
                                case 'l'://primka
                                    // The last point is removed because rozdrolit returns the
                                    // segment start again; its 21 points from the old point to the
                                    // new one take its place.
                                    PointF lastPoint = lastPath.get(lastPath.size() - 1);
                                    ctrlP = null;
                                    //posledni bod se nahradi rozdrobenou useckou, ktera jim zacina
                                    lastPath.remove(lastPath.size() - 1);

                                    PointF p1 = new PointF(coordinates.get(coordinates.size()-2),coordinates.get(coordinates.size()-1));
                                    lastPath.addAll(rozdrolit(lastPoint, p1));
                                    currP.set(coordinates.get(coordinates.size() - 2),coordinates.get(coordinates.size() - 1));

                                    break;
                                case 'z':
                                    ctrlP = null;
                                    // Closes back to the first point of the series, shifted 0.01
                                    // in x; the current point returns to that first point.
                                    lastPath.add(new PointF(lastPath.get(0).x+0.01f,lastPath.get(0).y));
                                    currP.set(lastPath.get(0));

                                    break;

                            }
                            // A following v has one value that must be read as y, so isX is set
                            // false before that value arrives.
                            if (activeInstruction == 'v')
                                isX=false;
                            coordinatesNumber=tm;
                            temp = "";
                            // Each command sees only its own values; since activeInstruction keeps
                            // its letter, further values without a new letter repeat the same
                            // command.
                            coordinates.clear();
                            lastInstruction = activeInstruction;
                        }
                    }

                }
            }





            //ukonceni zpracovani serie
            serieBodu.add(lastPath);


        }


        index=0;
        // Each line element becomes one series of 21 points from rozdrolit; x1, x2, y1 and y2 are
        // the first such names after the tag, each value starting four characters after the name.
        while (data.indexOf("<line", index) != -1) {
            index = data.indexOf("<line", index);
            startIndex = data.indexOf("x1", index) + 4;
            float x1 = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
            startIndex = data.indexOf("x2", index) + 4;
            float x2 = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));

            startIndex = data.indexOf("y1", index) + 4;
            float y1 = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
            startIndex = data.indexOf("y2", index) + 4;
            float y2 = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
            // Stepping past the tag makes the next search find the following element.
            index += 5;
            serieBodu.add(rozdrolit(new PointF(x1, y1), new PointF(x2, y2)));
        }


        index=0;

        while (data.indexOf("<ellipse", index) != -1) {
            index = data.indexOf("<ellipse", index);
            startIndex = data.indexOf("cx", index) + 4;
            float cx = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
            startIndex = data.indexOf("rx", index) + 4;
            float rx = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));

            startIndex = data.indexOf("cy", index) + 4;
            float cy = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));
            startIndex = data.indexOf("ry", index) + 4;
            float ry = Float.parseFloat(data.substring(startIndex, data.indexOf("\"", startIndex)));

            index += 5;
            ArrayList<PointF> elipsa = new ArrayList<PointF>();
            // About one rim point per 3 units of mean circumference: rx = ry = 30 gives (188.5 +
            // 188.5) / 2 / 3 = 62.8, so 62 steps.
            int LODLevel = (int) ((2*( rx) * Math.PI+(2*( ry) * Math.PI))/2/3);
            // The center comes first, so the series begins with a stroke from the center to the
            // rim point at angle 0.
            elipsa.add(new PointF(cx,cy));
            // i runs to LODLevel inclusive, so the last point repeats the first at angle 2π and
            // the rim closes.
            for (int i = 0; i < LODLevel + 1; i++) {
                elipsa.add(new PointF((float) (rx * Math.cos(i * (2 * Math.PI / LODLevel))) + cx, (float) (Math.sin(i * (2 * Math.PI / LODLevel)) * ry) +cy));
            }
            serieBodu.add(elipsa);
        }


        index=0;
        while (data.indexOf("<polygon", index) != -1) {
            index = data.indexOf("<polygon", index);
            index = data.indexOf(" points=", index);
            // Skips the 9 characters of the points=" prefix and keeps the closing quote. Pairs are
            // read as absolute x, y, and the polygon is not closed back to its first point.
            String l = (data.substring(index + 9, data.indexOf("\"", index + 9) + 1));


            // current point
            PointF currP = new PointF(0,0);
            //pomocna promena-ukladani obsahu v kazdem prubehu konstrukce bodu v serii
            String temp = "";
            ArrayList<PointF> bodyPolygonu = new ArrayList<PointF>();
            // Position within a pair: the first value sets x, the second sets y, adds the point
            // and resets the counter to 0.
            char tm = 0;
            for (int i = 0; i < l.length(); i++) {
                //hledani a spojovani do vetsich celku cislic(a tecek)
                if ((l.charAt(i) >= '0' && l.charAt(i) <= '9') || l.charAt(i) == '.') {
                    temp += l.charAt(i);
                } else if (l.charAt(i) == '-') {
                    //u zapornych cisel - pridani znamenka minus na zacatek
                    temp += l.charAt(i);
                } else {

                    if ("".equals(temp) == false) {
                        tm++;
                        switch (tm) {
                            case 1:
                                currP.x=Float.parseFloat(temp);
                                temp = "";
                                break;
                            case 2:
                                currP.y=Float.parseFloat(temp);
                                bodyPolygonu.add(new PointF(currP.x,currP.y));
                                tm=0;
                                temp = "";
                                break;
                        }

                    }

                }
            }
            serieBodu.add(bodyPolygonu);
        }



        //list bodu pro strom
        ArrayList<Bod> bodyStromu = new ArrayList<Bod>();

        // pomer is the width the drawing would take if scaled to the screen height; when it
        // exceeds Stat.width the zoom is pomer / Stat.width, otherwise 1.
        float pomer = Stat.height * (svgWidth / svgHeight);


        float pomerZoom;
        if (pomer > Stat.width)
            pomerZoom = (pomer / Stat.width)-1.0f;
        else
            pomerZoom = 0;

        pomerZoom++;

        // A 200 x 100 drawing on a 1000 x 800 screen gives pomer 1600, zoom 1.6, xOffset (320 -
        // 200) / 2 = 60 and yOffset (160 - 100) / 2 = 30, centering the drawing in a box 1.6 times
        // its size.
        int xOffset = (int)((svgWidth*pomerZoom) - svgWidth)/ 2;
        int yOffset = (int)((svgHeight*pomerZoom) - svgHeight)/ 2;


        int lastCara = 0;
        //index bodu je spolecny pro vsechny cary, odpovida poradi v kruhy
        int bodIndex = 0;
        for (int i = 0; i < serieBodu.size(); i++) {
            // The strip this series gets; skipped series take none.
            lastCara = cary.size();

            // Room for the worst case of size - 1 segments, each 4 vertices of 5 floats of 4
            // bytes; the data is copied to an exact-size buffer afterwards.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(((serieBodu.get(i).size() - 1) * ((5) * 4) * 4));
            byteBuf.order(ByteOrder.nativeOrder());

            actualDataBuffer = byteBuf.asFloatBuffer();
            actualDataBuffer.position(0);
            // (10,10) lies far from points of a drawing of ordinary proportions, so the first
            // point passes the distance test; drawnPrev false keeps it from emitting a segment.
            float lastX = 10, lastY = 10;
            int count = 0;
            float x, y;
            boolean drawnPrev = false;


            for (int j = 0; j < serieBodu.get(i).size(); j++) {


                // Maps the point into 0..1 of the zoomed box: with the numbers above, x 0 and 200
                // become 0.1875 and 0.8125.
                float x1 = ((serieBodu.get(i).get(j).x + xOffset) / (svgWidth*pomerZoom));
                float y1 = serieBodu.get(i).get(j).y;
                y1 = (y1 + yOffset) / (svgHeight*pomerZoom);
                // Scales x to ± the width/height ratio, then -0.95 flips it and shrinks it by 5%:
                // x1 0.1875 with ratio 2 gives (0.75 - 2) * -0.95 = 1.1875.
                x = (x1 * (2.0f * (svgWidth*pomerZoom) / (svgHeight*pomerZoom)) - (svgWidth*pomerZoom) / (svgHeight*pomerZoom)) * -0.95f;
                // y becomes -1..1 with the same flip, turning SVG's downward y upward: y1 0.1875
                // gives 0.59375.
                y = (y1 * 2.0f - 1.0f) * -0.95f;


                float distance = getDistance(x, y, lastX, lastY);
                // Points closer than Stat.MIN_DISTANCE to the last kept point are skipped, except
                // the series' last point, which is kept so the stroke reaches its end.
                if (!(distance < Stat.MIN_DISTANCE) || j == serieBodu.get(i).size() - 1) {

                    float radius = Stat.pixelToFloat(LINE_WIDTH);

                    kruhy.add(new RectF(x, y, radius, radius));


                    PointF rohBod = new PointF(0, 0);

                    // From the second kept point on, a quad of 4 vertices joins the previous kept
                    // point to this one.
                    if (drawnPrev) {

                        rohBod.x = x - lastX;
                        rohBod.y = y - lastY;


                        // rohBod becomes the segment direction scaled to length radius / 2, and
                        // (rohBod.y, -rohBod.x) is perpendicular, so the quad is radius wide:
                        // segment (0,0) to (0.3,0.4) with radius 0.02 has distance 0.5, scale 0.02
                        // and rohBod (0.006, 0.008).
                        float zmena = (radius / 2f) / distance;
                        rohBod.x *= zmena;
                        rohBod.y *= zmena;

                        int offset = 5*count;


                        // Within one strip, vertices 4k+2, 4k+3 and 4k+4 also form a triangle with
                        // the next quad, filling the joint at bends.
                        actualDataBuffer.put(offset ,lastX + rohBod.y);
                        actualDataBuffer.put(offset + 1 ,lastY - rohBod.x);
                        actualDataBuffer.put(offset + 2 ,colorVectorInit[0]);
                        actualDataBuffer.put(offset + 3 ,colorVectorInit[1]);
                        actualDataBuffer.put(offset + 4 ,colorVectorInit[2]);
                        // Only the first segment creates a Bod for the previous point, at position
                        // bodIndex - 1 in kruhy; later segments reuse the Bod made at the end of
                        // the last one, so an inner point owns 4 vertices, two on each side.
                        Bod bod = null;
                        if (count == 0)
                            bod = new Bod(lastX, lastY, lastCara, bodIndex - 1);
                        else
                            bod = bodyStromu.get(bodyStromu.size() - 1);


                        bod.indexy.add(count);


                        offset += 5;


                        actualDataBuffer.put(offset ,lastX - rohBod.y);
                        actualDataBuffer.put(offset + 1,lastY + rohBod.x);
                        actualDataBuffer.put(offset + 2,colorVectorInit[0]);
                        actualDataBuffer.put(offset + 3,colorVectorInit[1]);
                        actualDataBuffer.put(offset + 4,colorVectorInit[2]);
                        count++;
                        bod.indexy.add(count);

                        // count is 1 here only in the first segment, which is when bod was newly
                        // made and still has to be added.
                        if (count == 1)
                            bodyStromu.add(bod);


                        offset += 5;

                        actualDataBuffer.put(offset ,x + rohBod.y);
                        actualDataBuffer.put(offset + 1,y - rohBod.x);
                        actualDataBuffer.put(offset + 2,colorVectorInit[0]);
                        actualDataBuffer.put(offset + 3,colorVectorInit[1]);
                        actualDataBuffer.put(offset + 4,colorVectorInit[2]);

                        count++;
                        // The current point gets its own Bod holding the last two vertices; the
                        // next segment adds two more to it.
                        bod = new Bod(x, y, lastCara, bodIndex);
                        bod.indexy.add(count);

                        offset += 5;
                        actualDataBuffer.put(offset ,x - rohBod.y);
                        actualDataBuffer.put(offset + 1 ,y + rohBod.x);
                        actualDataBuffer.put(offset + 2 ,colorVectorInit[0]);
                        actualDataBuffer.put(offset + 3 ,colorVectorInit[1]);
                        actualDataBuffer.put(offset + 4 ,colorVectorInit[2]);

                        count++;
                        bod.indexy.add(count);
                        count++;
                        bodyStromu.add(bod);

                    }
                    bodIndex++;
                    lastX = x;
                    lastY = y;
                    drawnPrev = true;

                }
            }

            // A series with fewer than two kept points writes no vertex and gets no strip, though
            // its circle stays in kruhy.
            if (count == 0) {
                continue;
            }
            // Copies the count * 5 written floats into a buffer of exactly count * 20 bytes, which
            // is what makes capacity / 5 in draw the vertex count.
            float[] tmpBuf = new float[count*5];
            actualDataBuffer.position(0);
            actualDataBuffer.get(tmpBuf, 0, count*5);


            ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(count*20);
            byteBuf2.order(ByteOrder.nativeOrder());
            actualDataBuffer = byteBuf2.asFloatBuffer();
            actualDataBuffer.put(tmpBuf, 0, count*5);
            cary.add(actualDataBuffer);
            // After 400 strips the remaining series are not processed and get no circles or
            // points.
            if (cary.size() >= 400) {

                break;
            }
        }

        // The tree is built only after every Bod has its final vertex indices.
        body.vytvor(bodyStromu);

    }

    /**
     * Splits a segment into 20 equal steps and returns 21 points including both ends: (10,20) to
     * (15,20) steps by 0.25 in x.
     */
    private ArrayList<PointF> rozdrolit(PointF p, PointF p1) {
        float moveX = (p1.x - p.x) / 20;
        float moveY = (p1.y - p.y) / 20;
        ArrayList<PointF> pts = new ArrayList<PointF>();
        PointF tmp;
        for (int i = 0; i < 21; i++) {
            tmp = new PointF(p.x+(moveX*i),p.y+(moveY*i));
            pts.add(tmp);
        }
        return pts;


    }

    private float getDistance(float x,float y,float x2,float y2){
        return (float) Math.sqrt(Math.pow((x-x2),2)+Math.pow((y-y2),2));
    }

    /*
    vypocet bodu kubicke Bezierovy krivky
     */
    private ArrayList<PointF> vypocetBaziera(PointF p, ArrayList<Float> coordinates,int step){
        // t runs 1/101, 2/101, ..., 101/101, so the start point at t = 0 is left out and the last
        // sample sits at the end point, up to float rounding.
        float interpolateIndex = 1.0f/(step+1);
        float t=interpolateIndex;
        ArrayList<PointF> pts = new ArrayList<PointF>();
        for (int i=0; i< step+1; i++){
            float u = 1 - t;
            // With u = 1 - t, a = 3t, b = 3t²u and c = t³, the point is u³·p + a·u²·c1 + b·c2 +
            // c·end, taking c1, c2 and end from coordinates 0..5.
            float a = 3 * t;
            float b = a * t * u;
            float c = t * t * t;
            float x = (float) (Math.pow(u, 3) * (p.x) +
                    Math.pow(u, 2) * a * coordinates.get(0) +
                    coordinates.get(2) * b +
                    coordinates.get(4) * c);
            float y = (float) (Math.pow(u, 3) * (p.y) +
                    a * Math.pow(u, 2) * coordinates.get(1) +
                    b * coordinates.get(3) +
                    c * coordinates.get(5));
            PointF pf = new PointF(x,y);
            pts.add(pf);
            t+=interpolateIndex;
        }
        return pts;
    }

}

/*
 * Builds an irregular closed outline around (x, y) and moves it over time. The constructor lays
 * random vertices and hands them to Polygon. draw renders the outline, then advances it by the
 * stored velocity times the milliseconds since the last move. posun shifts the vertices, centre
 * and position by whole pixels and carries the fractions forward. The hit tests treat x and y as
 * the centre, with half the width and height on each side.
 */
package cz.evsalin.anna2.tridy;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import cz.evsalin.anna2.tridy.objekty.Polygon;

import java.util.ArrayList;

public class Asteroid {

    private int x, y;
    private int width, height;
    private Polygon polygon;
    private PointF center;
    /**
     * Velocity in pixels per millisecond, since draw multiplies it by the elapsed milliseconds.
     */
    private float dx, dy;
    private boolean zobrazovat = true;
    private final float POMER_VRCHOLU = 0.2f;
    /**
     * Fractional pixels not yet applied, carried between posun calls.
     */
    private float puvodniX = 0.0f, puvodniY = 0.0f;
    /**
     * Time of the last move; 0 until the first draw.
     */
    private long cas;

    public Asteroid(int x, int y, int width, int height, float dx, float dy) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
        this.dx = dx;
        this.dy = dy;
        center = new PointF(x,y);
        ArrayList<Integer> xObloukPs = new ArrayList<>();
        ArrayList<Integer> yObloukPs  = new ArrayList<>();
        xObloukPs.add(x);
        yObloukPs.add(y);
        double angle = 0.0;
        // Each rim vertex lies on an ellipse with half-width and half-height radii, pushed out by
        // a random amount up to stred * POMER_VRCHOLU / 2. Example: width = height = 100 gives
        // stred = 100 and an extra 0 to 10 pixels, so radii from 50 to 60.
        double stred = (width+height)/2.0f;
        while (true) {
            // Angle steps are random between 15 and 30 degrees, and the loop stops once past a
            // full turn.
            angle += Math.toRadians(Math.random()*15.0 + 15.0);
            if (angle > 2 * Math.PI)
                break;
            float posun = (float) (stred * Math.random() * (POMER_VRCHOLU / 2.0f));
            int newX = (int) (Math.cos((angle)) * ((width / 2) + posun)) + x;
            int newY = (int) (Math.sin((angle)) * ((height / 2) + posun)) + y;
            xObloukPs.add(newX);
            yObloukPs.add(newY);
        }
        // Repeats the first rim vertex to close the outline; it is index 1 because index 0 is the
        // centre.
        xObloukPs.add(xObloukPs.get(1));
        yObloukPs.add(yObloukPs.get(1));
        int[] xPoles = new int[xObloukPs.size()];
        int[] yPoles = new int[xObloukPs.size()];
        for (int i = 0; i < xObloukPs.size(); i++) {
            xPoles[i] = xObloukPs.get(i);
            yPoles[i] = yObloukPs.get(i);
        }
        polygon = new Polygon(xPoles, yPoles, xPoles.length, Stat.mmToPix(Stat.STROKE_WIDTH_MM), Color.BLUE, false);
    }

    public Asteroid(int x, int y, int width, int height) {
        this(x, y, width, height, 0.0f, 0.0f);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosun(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * The first call only records the time, so nothing moves. Later calls move by velocity times
     * the elapsed milliseconds, and posun resets the time.
     */
    public void draw(float[] ctverec) {
        if (zobrazovat)
            polygon.draw(ctverec);
        if (cas == 0)
            cas = System.currentTimeMillis();
        float dt = System.currentTimeMillis() - cas;
        posun(dx * dt, dy * dt);
    }

    public PointF getCenter() {
        return center;
    }

    public float getDistance(Asteroid s) {
        return (float) Math.sqrt(Math.pow(center.x - s.center.x, 2) + Math.pow(center.y - s.center.y, 2));
    }

    public boolean isColiding(RectF ctverec) {
        // Integer division halves the size, so an odd width loses a pixel. RectF.intersect also
        // shrinks tmp to the overlap, which does not matter here because tmp is discarded.
        RectF tmp = new RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        return tmp.intersect(ctverec);
    }

    public boolean contains(float x, float y) {
        // Strict comparisons leave points on the box edge outside.
        return (x > this.x - width / 2 && x < this.x + width / 2) && (y > this.y - height / 2 && y < this.y + height / 2);
    }

    public void posun(float dx, float dy) {
        // The flag is cleared while the coordinates change, so a draw that reads it in between
        // skips the polygon.
        zobrazovat = false;
        cas = System.currentTimeMillis();
        // Adding the carried fraction keeps slow motion from being lost. Example: 0.4 px per call
        // gives moves of 0, 0, 1 with remainders 0.4, 0.8, 0.2. The int cast truncates toward
        // zero, so negative motion carries a negative remainder.
        dx += puvodniX;
        dy += puvodniY;
        int ddx = (int) dx;
        puvodniX = dx - ddx;
        int ddy = (int) dy;
        puvodniY = dy - ddy;
        // The returned arrays are shifted and then handed back through setSouradnice.
        int[] xSour = polygon.getBodyX();
        int[] ySour = polygon.getBodyY();
        for (int i = 0; i < polygon.getBodyX().length; i++) {
            xSour[i] += ddx;
            ySour[i] += ddy;
        }
        center.set(center.x + ddx, center.y + ddy);
        this.x += ddx;
        this.y += ddy;
        polygon.setSouradnice(xSour, ySour);
        zobrazovat = true;
    }
}

package cz.evsalin.anna2.tupozrakost.games.bludiste;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Cara;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.ArrayList;

/**
 * Maze game: the player drags a line from the centre of the first cell to the centre of the last
 * cell, and the line only extends through pixels that are not BARVA_POZADI.
 */
public class GameBludiste implements GamePrototipe {

    private final int BARVA_POZADI = Color.argb(255, 200, 200, 255);
    private Point konec = new Point();


    public Point zacatek = new Point();


    public Ctverec reset;


    private Ctverec imageBludiste;

    float lastX = 0;
    float lastY = 0;
    private int tolerance = 30;
    private int obtiznost = 50;

    public Bitmap obrazek;

    private int rezim = 1;

    private boolean init = false;
    private float pomerX = 1, pomerY = 0;
    public boolean showResetButton = false;
    private int color;
    private int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.argb(255, 255, 165, 0)}; // pole pro barvu car

    private boolean vytvoreno = false;

    private ArrayList<Cara> cary = new ArrayList<>();
    private Cara actualCara;
    private boolean vlozitCaru = false;
    private GameEvent event = GameEvent.OK;
    private boolean dokonceno = false;

    public GameBludiste(int rezim) {
        this.rezim = rezim;
        // Math.random() * 5 is in [0, 5), so the index is always 0 to 4.
        this.color = colors[(int) (Math.random() * 5)];
    }

    /**
     * Runs only once and needs Stat.width and Stat.height already set; the cell size shrinks as
     * rezim grows.
     */
    public void inicialize() {
        if (init)
            return;
        init = true;
        float dlx = (Stat.width);
        float dly = (Stat.height);
        switch (rezim) {
            case 0:
                obtiznost = (int) Stat.mmToPix(26);
                break;
            case 1:
                obtiznost = (int) Stat.mmToPix(18);
                break;
            case 2:
                obtiznost = (int) Stat.mmToPix(12);
                break;
            default:
                obtiznost = (int) Stat.mmToPix(30);
        }
        obrazek = Stat.generujBludiste(obtiznost, (int) dlx, (int) dly, BARVA_POZADI);

        // margins left over when the screen is not a whole multiple of the cell size
        int okrajX = (int) ((dlx % obtiznost) / 2);
        int okrajY = (int) ((dly % obtiznost) / 2);
        reset = new Ctverec(okrajX, okrajY, obtiznost, obtiznost, Stat.textCreating("Znovu", obtiznost, obtiznost, 0, Color.GREEN));

        zacatek.x = okrajX + obtiznost / 2;
        zacatek.y = okrajY + obtiznost / 2;
        konec.x = (int) (dlx - okrajX - obtiznost / 2);
        konec.y = (int) (dly - okrajY - obtiznost / 2);
        lastX = zacatek.x;
        lastY = zacatek.y;

    }

    /**
     * The end is reached when the last point lies strictly within 30 px of konec on both axes.
     */
    public boolean testujKonec() {
        return lastX - tolerance < konec.x && lastX + tolerance > konec.x && lastY - tolerance < konec.y && lastY + tolerance > konec.y;
    }

    @Override
    public void sendTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_MOVE)
            return;
        if (showResetButton && reset.getRect().contains(event.getX(), event.getY())) {
            actualCara.clear();
            actualCara.putPixelPoint(zacatek.x, zacatek.y);
            showResetButton = false;
            lastX = zacatek.x;
            lastY = zacatek.y;
        }
        // The reset button appears only after the finger has moved more than 200 px from the
        // top-left corner.
        if (event.getX() > 200 || event.getY() > 200)
            showResetButton = true;
        float editX = event.getX() * pomerX;
        float editY = event.getY() * pomerY;

        // A move that would cross a BARVA_POZADI pixel is ignored; the line stays at the last
        // accepted point.
        if (bresenhamTestovani((int) lastX, (int) lastY, (int) editX, (int) editY)) {
            lastX = editX;
            lastY = editY;

            actualCara.putPoint(Stat.pixelXToFloat(editX), Stat.pixelYToFloat(editY));
            if (testujKonec())
                this.event = GameEvent.BLUDISTE_DOKONCENO;

        }
    }

    @Override
    public void sizeChange() {
        // The line is created only on the first size change; later changes rebuild only the scale
        // factors and the maze quad.
        if (!vytvoreno) {
            inicialize();
            vytvoreno = true;
            actualCara = new Cara(color);
            cary.add(actualCara);
            actualCara.putPixelPoint(zacatek.x, zacatek.y);
        }
        pomerX = obrazek.getWidth() / Stat.width;
        pomerY = obrazek.getHeight() / Stat.height;
        imageBludiste = new Ctverec(0, 0, Stat.width, Stat.height, obrazek);
    }

    @Override
    public boolean draw(float[] scratch) {

        imageBludiste.draw(scratch);
        for (Cara c : cary) {
            c.draw(scratch);
        }
        if (showResetButton)
            reset.draw(scratch);

        // dokonceno makes this return true only once, so the end dialog is requested a single
        // time.
        if (event == GameEvent.BLUDISTE_DOKONCENO && !dokonceno) {
            dokonceno = true;
            return true;
        }
        return false;
    }

    @Override
    public GameEvent getEvent() {
        return event;
    }


    // walks the line with Bresenham's algorithm; false if it crosses a maze wall
    private boolean bresenhamTestovani(int x1, int y1, int x, int y) {
        if (x1 < Stat.widthBl && x < Stat.widthBl && y1 < Stat.heightBL && y < Stat.heightBL) {

            int dx = Math.abs(x - x1), sx = x1 < x ? 1 : -1;
            int dy = Math.abs(y - y1), sy = y1 < y ? 1 : -1;
            int err = dx - dy, e2;
            for (; ; ) {
                if (x1 == x && y1 == y)
                    return true;
                e2 = 2 * err;
                if (e2 > -dy) {
                    err -= dy;
                    x1 += sx;
                }
                if (e2 < dx) {
                    err += dx;
                    y1 += sy;
                }
                if (obrazek.getPixel(x1, y1) == BARVA_POZADI)
                    return false;
            }

        }
        return false;
    }


}

/*
 * Runs a dodging game in which asteroids start above the screen and a green base at the bottom is
 * dragged sideways by touch. `sizeChange` must run first, because its first call creates both the
 * asteroids and the base used by `draw` and touch handling. About every 10 ms, `draw` checks each
 * asteroid against the base and replaces those gone below the screen, counting them as dodged.
 * When a hit or enough dodges end the round, `dokonceno` stops further updates and `getEvent`
 * tells which.
 */
package cz.evsalin.anna2.tupozrakost.games.meteoryPadajici;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.Asteroid;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.ArrayList;

/**
 *
 * cíl: Vyhýbat se padajicím aseteoroidům
 *
 */
public class MeteoryPadajiciGame implements GamePrototipe {


    private float lastX, lastY;
    /**
     * Base height in pixels, 20 dp.
     */
    private final float VISKA_ZAKLADNY = Stat.dpToPixel(20);
    private float sirkaZakladny;
    private Ctverec zakladna;

    private int pocetAsteroidu = 5;
    /**
     * Dodges needed to finish the level; the parameterised constructor replaces it.
     */
    private int pocetVyhnuti = 10;

    /**
     * Spread added to a 0.1 base for each asteroid's last constructor value; with 0.2 that value
     * lies in 0.1–0.3.
     */
    private float RYCHLOST_PADU_ASTEROIDU = 0.2f;
    private float RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU = 0.0f;

    private GameEvent event = GameEvent.OK;
    private ArrayList<Asteroid> asteroidy = new ArrayList<Asteroid>();

    private long casZmeny = 0;
    private int level;
    private int obtiznost = 0;
    boolean zacatek = true;
    /**
     * Once true, `draw` stops updating and only renders the frozen scene.
     */
    private boolean dokonceno = false;
    private int pocetAsteroiduMinulo = 0;

    public MeteoryPadajiciGame() {
    }

    public  MeteoryPadajiciGame(int obtiznost, int level) {
        this();
        this.obtiznost = obtiznost;
        this.level = level;
        // Level 0 needs 5 dodges with 1 asteroid at a time, level 1 needs 10 with 3, and level 3
        // needs 20 with (int) 6.0 = 6.
        pocetVyhnuti = (level+1)*5;
        pocetAsteroidu = (int)((level+1)*1.5);

        switch (obtiznost){
            case 0:
                // Difficulty 0, 1 and 2 give bases 100, 200 and 250 dp wide.
                sirkaZakladny=Stat.dpToPixel(100);
                break;
            case 1:
                sirkaZakladny=Stat.dpToPixel(200);
                break;
            case  2:
                sirkaZakladny = Stat.dpToPixel(250);
                break;
        }
    }

    private void generujAsteroidy() {
        // Tops the field back up to `pocetAsteroidu`; this runs once at start and after each
        // removal.
        int toGenerate = pocetAsteroidu - asteroidy.size();
        for (int i = 0; i < toGenerate; i++) {
            // x lies in the screen width and y lies in (−height, 0], above the visible area. Both
            // sizes are 100–199, and the value scaled by `RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU` is
            // centred on zero, which is always 0 at the current 0.0.
            Asteroid asteroid = new Asteroid((int) (Math.random() * Stat.width), (int) (Math.random() * Stat.height * -1), (int) (Math.random() * 100 + 100), (int) (Math.random() * 100 + 100), (float) Math.random() * RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU - RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU / 2, 0.1f + (float) Math.random() * RYCHLOST_PADU_ASTEROIDU);
            asteroidy.add(asteroid);
        }
    }

    private boolean distanceControl(Asteroid asteroid) {
        for (int i = 0; i < asteroidy.size(); i++) {
            Math.abs(asteroidy.get(i).getX() - asteroid.getX());
        }
        return true;
    }

    @Override
    public GameEvent getEvent() {
        return event;
    }

    @Override
    public void sendTouchEvent(MotionEvent event) {
        // A finger-down only sets the drag anchor; later moves shift the base by the change in x
        // since the last event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }

        if (event.getAction() != MotionEvent.ACTION_MOVE) return ;
        RectF rc = zakladna.getRect();
        // Clamping pins the base to an edge instead of letting it leave the screen; for example,
        // left 5 with a −20 drag shifts by −5.
        if (rc.left + (int) (event.getX() - lastX) < 0) {
            zakladna.posun((int) (rc.left * -1), 0);
        } else if (rc.right + (event.getX() - lastX) > Stat.width) {
            zakladna.posun((int) (Stat.width - rc.right), 0);
        } else {
            zakladna.posun((int) (event.getX() - lastX), 0);
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public void sizeChange() {
        if(zacatek){
            zacatek = false;
            generujAsteroidy();
            // The base is centred horizontally and sits on the bottom edge.
            zakladna = new Ctverec(Stat.width/2 - sirkaZakladny/2,Stat.height - VISKA_ZAKLADNY,sirkaZakladny,VISKA_ZAKLADNY,null,Color.GREEN);
        }
    }

    @Override
    public boolean draw(float[] matrix) {

        zakladna.draw(matrix);

        for (int i = 0; i < asteroidy.size(); i++) {
            asteroidy.get(i).draw(matrix);
        }

        // After the round ends this returns false, so only the frame where `dokonceno` first
        // became true returns true.
        if(dokonceno) return false;

        // Limits the collision and removal pass to about once every 10 ms, whatever the frame
        // rate.
        if (System.currentTimeMillis() > casZmeny + 10) {
            casZmeny = System.currentTimeMillis();

            for (int i = 0; i < asteroidy.size(); i++) {
                if (asteroidy.get(i).isColiding(zakladna.getRect())) {
                    dokonceno = true;
                    event = GameEvent.SRAZKA;
                    break;
                } else {
                    if (asteroidy.get(i).getCenter().y > Stat.height) {
                        Log.v("asteroid", "smazan" + asteroidy.get(i).getCenter().y);
                        asteroidy.remove(i);
                        pocetAsteroiduMinulo++;
                        generujAsteroidy();
                        // Removal shifts later items down and refills at the end, so the index is
                        // stepped back to check the item that moved into this slot.
                        i--;
                    }
                }
            }

            // Reaching the dodge target, for example 5 on level 0, ends the level.
            if(pocetAsteroiduMinulo >= pocetVyhnuti){
                event = GameEvent.DOKONCEN_LEVEL;
                dokonceno = true;
            }
        }

        if(dokonceno) return true;
        return false;
    }
}

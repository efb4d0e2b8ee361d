/*
 * Runs one snake game on a timer: touches turn into a queue of grid points for the head, and every
 * 80 ms `draw` takes the next point, prepends it as the new head and drops the tail unless growth
 * is pending. `sizeChange` must run before play, because its first call places the obstacles and
 * food once `Stat.width`/`Stat.height` are known. The queue `smerPohybu` is used by both the touch
 * handler and `draw`, and the per-step update holds `lock`. When `draw` returns true, the round
 * has ended, and `getEvent` reports why: level done, game done, self-bite or obstacle hit.
 */
package cz.evsalin.anna2.tupozrakost.games.had;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tridy.objekty.Kruh;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.ArrayList;
import java.util.Random;

public class HadGame implements GamePrototipe {

    /**
     * Milliseconds per movement step; each step moves the head by one `POSUN` along the queued
     * path.
     */
    private final int RYCHLOST = 80; //ms
    private int pocetSnedeno = 0;
    private int pocetPrekazek = 0;
    private int level;

    private GameEvent event = GameEvent.OK;


    /**
     * Body segments with the head at index 0; a step inserts at 0 and trims from the end.
     */
    private ArrayList<Kruh> telo = new ArrayList<Kruh>();
    /**
     * Queued future head positions, index 0 being the next one; touches refill it and each step
     * consumes one.
     */
    private ArrayList<PointF> smerPohybu = new ArrayList<>();

    private long casPoslednihoPohybu = 0;

    /**
     * When food last appeared; every `vytvorZradlo` call resets it, so in changing-food mode one
     * item is swapped per 8 s interval.
     */
    private long casObjeveniPotravy = 0;
    private final float RYCHLOST_ZMENY_POTRAVY = 8000;
    private boolean zmenaPotravy = false;


    private boolean spolknul = false;
    private boolean jePrekazka = false;

    private ArrayList<Kruh> zradlo = new ArrayList<Kruh>();
    private int pocetZradla = 1;
    /**
     * Set by a step so the end-of-round checks in `draw` run once per move, not every frame.
     */
    private boolean pohnulSe = false;

    private Random random = new Random();
    private Object lock = new Object();

    private ArrayList<Ctverec> prekazky = new ArrayList<Ctverec>();

    private float VELIKOST_BODUF;//velikost bodu hada
    /**
     * Grid step, 1.2 dot sizes, so neighbouring segments leave a small gap.
     */
    private float POSUN;

    private boolean prvni = true;
    /**
     * Steps still owed to growth; while above zero, a step keeps the tail instead of removing it.
     */
    private int pocetPrirustku = 0;

    private int pocetKSnedeni;

    public HadGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.ctx);
        int x = prefs.getInt("lineWidth", 0);
        // Dot size in millimetres is lineWidth / 0.3 + 3; for example, 0 gives 3 mm and 3 gives 13
        // mm, converted to pixels.
        VELIKOST_BODUF = Stat.mmToPix(x/0.3f + 3f);

        POSUN = VELIKOST_BODUF * 1.2f;

        // Six segments on one row, head at x = 200 and each following segment one `POSUN` further
        // right.
        telo.add(new Kruh(200f, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
        telo.add(new Kruh(200f + 1f * POSUN, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
        telo.add(new Kruh(200f + 2f * POSUN, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
        telo.add(new Kruh(200f + 3f * POSUN, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
        telo.add(new Kruh(200f + 4f * POSUN, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
        telo.add(new Kruh(200f + 5f * POSUN, 200f, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));


        // Starts the step clock; `draw` advances it in fixed 80 ms increments from here.
        casPoslednihoPohybu = System.currentTimeMillis();
    }

    private void vytvorPrekazky() {
        for (int i = 0; i < pocetPrekazek; i++) {
            vytvorPrekazku();
        }
    }

    private void vytvorPrekazku() {

        // Obstacle sides are random in 50–99 px.
        float ww = random.nextInt(50) + 50;
        float hh = random.nextInt(50) + 50;

        float x;
        float y;
        boolean retry;
        do {
            retry = false;
            x = random.nextInt((int) (Stat.width - ww));
            y = random.nextInt((int) (Stat.height - hh));
            RectF rectF = new RectF(x, y, x + ww, y + hh);

            // A candidate is redrawn only when an existing obstacle wholly contains it, so partial
            // overlaps are kept.
            for (int i = 0; i < prekazky.size(); i++) {
                if (prekazky.get(i).getRect().contains(rectF)) {
                    retry = true;
                }
            }

            // Redraws if the candidate covers a food centre; on the first `sizeChange` no food
            // exists yet, as obstacles are made first.
            for (int i = 0; i < zradlo.size(); i++) {
                if (rectF.contains(zradlo.get(i).getX(), zradlo.get(i).getY())) {
                    retry = true;

                }
            }
        } while (retry);

        prekazky.add(new Ctverec(x, y, ww, hh, null, Color.GRAY));

    }

    private void vytvorNavnady() {
        for (int i = 0; i < pocetZradla; i++) {
            vytvorZradlo();
        }
    }

    private void vytvorZradlo() {
        int x = random.nextInt((int) Stat.width);
        int y = random.nextInt((int) Stat.height);
        if (jePrekazka) {

            // With obstacles, the first random point is always discarded and the loop samples
            // until the point lies outside every rectangle from `getRect(VELIKOST_BODUF)`.
            boolean retry = true;
            while (retry) {
                x = random.nextInt((int) Stat.width);
                y = random.nextInt((int) Stat.height);
                retry = false;
                for (int i = 0; i < prekazky.size(); i++) {
                    if (prekazky.get(i).getRect(VELIKOST_BODUF).contains(x, y)) {
                        retry = true;
                    }
                }
            }
        }
        Kruh nj = new Kruh(x, y, VELIKOST_BODUF, VELIKOST_BODUF, Color.BLUE);
        zradlo.add(nj);
        nj.zmenaVelikosti();
        casObjeveniPotravy = System.currentTimeMillis();
    }

    @Override
    public GameEvent getEvent() {
        return event;
    }

    /**
     * typ 1 adds obstacles, typ 2 adds obstacles and changing food, and any other typ keeps the
     * plain game.
     */
    public HadGame(int typ, int obtiznost) {
        this();
        this.level = obtiznost;

        switch (typ) {
            case 1:
                jePrekazka = true;
                pocetPrekazek = obtiznost + 1;
                break;
            case 2:
                jePrekazka = true;
                zmenaPotravy = true;
                pocetPrekazek = obtiznost + 1;
                break;
        }

        // Integer division gives 3 food items for difficulty 0–2, 2 for 3–5, 1 for 6–8, and 0 for
        // 9, raised to 1 below.
        pocetZradla = 3 - obtiznost / 3;
        if (pocetZradla <= 0) pocetZradla = 1;

        // Food to eat per level; difficulty 2 needs (2+1)·4 = 12.
        pocetKSnedeni = (obtiznost + 1) * 4;

    }

    @Override
    public void sizeChange() {
        for (int i = 0; i < telo.size(); i++) {
            telo.get(i).zmenaVelikosti();
        }
        // Later size changes only cancel the queued path; obstacles and food are created on the
        // first call alone.
        if (!prvni) {
            smerPohybu.clear();
        } else {
            prvni = false;
            if (jePrekazka) vytvorPrekazky();
            vytvorNavnady();
        }
    }

    @Override
    public boolean draw(float[] matrix) {

        // Replaces the oldest item, index 0, with a new one.
        if (zmenaPotravy && System.currentTimeMillis() - casObjeveniPotravy > RYCHLOST_ZMENY_POTRAVY) {
            zradlo.remove(0);
            vytvorZradlo();
        }

        if (casPoslednihoPohybu + RYCHLOST < System.currentTimeMillis()) {
            // Adding the interval rather than taking the current time keeps steps on a fixed 80 ms
            // cadence; a late frame still performs at most one step.
            casPoslednihoPohybu += RYCHLOST;
            synchronized (lock) {
                if (smerPohybu.size() > 0) {
                    pohnulSe = true;

                    for (int i = 0; i < zradlo.size(); i++) {
                        // Food counts as eaten within two dot sizes of the next head position. One
                        // item is eaten per step, so each gets its replacement below.
                        if (Stat.getDistance(zradlo.get(i).getX(), zradlo.get(i).getY(), smerPohybu.get(0).x, smerPohybu.get(0).y) < VELIKOST_BODUF * 2f) {
                            spolknul = true;
                            zradlo.remove(i);
                            break;
                        }
                    }

                    // The new head goes in before the tail decision, so eating one item grows the
                    // body by 6: one on the eating step plus five kept tails.
                    telo.add(0, new Kruh(smerPohybu.get(0).x, smerPohybu.get(0).y, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED));
                    telo.get(0).zmenaVelikosti();

                    if (spolknul) {
                        pocetPrirustku += 5;
                        pocetSnedeno++;
                        spolknul = false;
                        vytvorZradlo();
                    } else {
                        if (pocetPrirustku == 0) {
                            telo.remove(telo.size() - 1);
                        } else {
                            pocetPrirustku--;
                        }
                    }
                    // Drops the point just reached, so index 0 becomes the next target used by the
                    // collision check below.
                    smerPohybu.remove(0);
                }
            }
        }

        for (int i = 0; i < telo.size(); i++) {
            telo.get(i).draw(matrix);
        }

        if (zradlo != null) {
            for (int i = 0; i < zradlo.size(); i++) {
                zradlo.get(i).draw(matrix);
            }
        }

        if (jePrekazka) {
            for (int i = 0; i < prekazky.size(); i++) {
                prekazky.get(i).draw(matrix);
            }

        }

        // Checks run only after a move and only while a path remains; the win check comes first,
        // so reaching the target count ends the level even if the next point would hit something.
        if (smerPohybu.size() > 0 && pohnulSe) {
            pohnulSe = false;
            if (pocetKSnedeni <= pocetSnedeno) {
                smerPohybu.clear();
                // Level 9 is treated as the last, ending the whole game.
                if (level == 9) {
                    event = GameEvent.DOKONCENO;
                } else event = GameEvent.DOKONCEN_LEVEL;
                return true;
            } else if (detekceStretu(smerPohybu.get(0))) {
                smerPohybu.clear();
                return true;
            }
        }

        return false;

    }

    @Override
    public void sendTouchEvent(MotionEvent event) {
        // Only a finger-down sets a new path; moves and lifts are ignored.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return;

        float x = event.getX();
        float y = event.getY();

        // A new touch discards the old path and plans a fresh one from the current head.
        synchronized (lock) {

            smerPohybu.clear();
        }
        PointF dotek = new PointF(telo.get(0).getX(), telo.get(0).getY());

        float difX = dotek.x - x;
        float difY = dotek.y - y;
        // Each axis steps toward the touch point; equal coordinates count as positive.
        int smerX = difX > 0 ? -1 : 1;
        int smerY = difY > 0 ? -1 : 1;

        // začne vodorovně, pokud by krok ve směru X nenarazil do druhého článku těla
        boolean smerHorizontalniOrVertical = Math.round(telo.get(1).getX()) != Math.round((telo.get(0).getX() + POSUN * smerX)) ? true : false;

        // Steps stop within 1.7 dot sizes of the touch. With dot 10, `POSUN` 12, head (200,200),
        // second segment at x 212 and touch (260,236), the path starts vertically because x 212 is
        // blocked. It runs 212, 224, 236 in y, then 212…248 in x, and stops at (248,236), 12 px
        // away.
        while (Stat.getDistance(dotek.x, dotek.y, x, y) > VELIKOST_BODUF * 1.7) {


            // The axis swaps once the current coordinate is within one step of the target's.
            if (smerHorizontalniOrVertical) {
                dotek.x = dotek.x + POSUN * smerX;
                if (Math.abs(dotek.x - x) < POSUN)
                    smerHorizontalniOrVertical = !smerHorizontalniOrVertical;
            } else {
                dotek.y = dotek.y + POSUN * smerY;
                if (Math.abs(dotek.y - y) < POSUN)
                    smerHorizontalniOrVertical = !smerHorizontalniOrVertical;
            }


            smerPohybu.add(new PointF(dotek.x, dotek.y));
        }
    }

    private boolean detekceStretu(PointF cil) {

        for (int i = 0; i < telo.size(); i++) {
            // Rounded coordinates are compared because body points come from the same `POSUN`
            // grid, so an exact match means the snake would enter a segment.
            if (Math.round(telo.get(i).getX()) == Math.round(cil.x) && Math.round(telo.get(i).getY()) == Math.round(cil.y)) {
                event = GameEvent.HAD_SE_SNEDL;
                return true;
            }
        }

        if (jePrekazka) {
            boolean stret = false;
            for (int i = 0; i < prekazky.size(); i++) {
                // Obstacles use their plain rectangles here, without the enlargement used when
                // placing food.
                if (prekazky.get(i).getRect().contains(cil.x, cil.y)) {
                    stret = true;
                }
            }
            if (stret) {
                event = GameEvent.HAD_NARAZIL;
                return true;
            }
        }
        return false;
    }

}

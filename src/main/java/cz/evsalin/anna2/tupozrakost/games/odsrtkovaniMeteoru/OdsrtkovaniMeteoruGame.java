/*
 * Runs a falling-asteroid game in which sizeChange must run before draw, since it creates the
 * first asteroids and the base that draw uses. A single-finger touch selects an asteroid, and
 * later moves shift that asteroid sideways. draw renders the base and the asteroids. At most about
 * every 10 ms it also checks for collisions, removes asteroids whose centre is past the bottom
 * edge, counts them and refills the list. The game ends on a collision or once enough asteroids
 * have passed, and draw returns true only on that frame.
 */
package cz.evsalin.anna2.tupozrakost.games.odsrtkovaniMeteoru;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.Asteroid;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Cara;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Hra, ve které uživatel posouvá padající asteroidy do stran, aby nezasáhly základnu.
 *
 * Hra končí srážkou asteroidu se základnou, nebo dokončením levelu,
 * když mine dost asteroidů.
 */

public class OdsrtkovaniMeteoruGame implements GamePrototipe {
    private float RYCHLOST_PADU_ASTEROIDU = 0.2f;
    private float RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU = 0.05f;

    private float sirkaZakladny = Stat.dpToPixel(200);
    private final float VISKA_ZAKLADNY = Stat.dpToPixel(20);
    private int pocetAsteroidu = 5;
    private int pocetVyhnuti = 10; //tolik asteroidů musí projít aby se uskutečnil event

    private GameEvent event = GameEvent.OK;
    private ArrayList<Asteroid> asteroidy = new ArrayList<>(); //asteroidy, které právě padají
    private Random r = new Random();
    private Cara cara = new Cara(Color.BLUE, 6);
    private long casZmeny = 0;
    private int obtiznost = 0;
    boolean zacatek = true;

    private Ctverec zakladna;

    private RectF aktualniZnacka = null;
    private int indexAktualniZnacky = 0;
    private boolean dokonceno = false;
    private float lastX;
    private float lastY;
    private Asteroid vybranyAsteroid;
    private int pocetAsteroiduMinulo = 0;
    private long caskresleni = 0;

    private int level;

    public int getSkore() {
        return pocetAsteroiduMinulo;
    }

    public OdsrtkovaniMeteoruGame() {
    }

    /**
     * konstruktor, který rovnou nastaví všechny parametry
     */
    public OdsrtkovaniMeteoruGame(int obtiznost, int level) {
        this();
        this.obtiznost = obtiznost;
        this.level = level;
        // Both scale with level: level 0 needs 5 passed asteroids with 2 on screen, and level 2
        // needs 15 with 6 on screen.
        this.pocetVyhnuti = (level + 1) * 5;
        this.pocetAsteroidu = 2 * (level + 1);

        // Any obtiznost outside 0–2 keeps the 200 dp width from the field initializer.
        switch (obtiznost) {
            case 0: {
                sirkaZakladny = Stat.dpToPixel(100);
                break;
            }
            case 1: {
                sirkaZakladny = Stat.dpToPixel(200);
                break;
            }
            case 2: {
                sirkaZakladny = Stat.dpToPixel(250);
                break;
            }
        }
    }

    private void generujAsteroidy() {
        // kolik is the shortfall against pocetAsteroidu, so a full list adds nothing.
        int kolik = pocetAsteroidu - asteroidy.size();
        // Arguments are a random x in [0, width), a random y in (-height, 0], two ints in [100,
        // 200), a value in [-0.025, 0.025) centred on zero by subtracting half the range, and 0.1
        // plus up to 0.2.
        for (int i = 0; i < kolik; i++)
            asteroidy.add(new Asteroid((int) (Math.random() * Stat.width), (int) (Math.random() * Stat.height * -1), (int) (Math.random() * 100 + 100), (int) (Math.random() * 100 + 100), (float) Math.random() * RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU - RYCHLOST_POSUNU_DO_STRAN_ASTEROIDU / 2, 0.1f + (float) Math.random() * RYCHLOST_PADU_ASTEROIDU)
            );
    }


    @Override
    public GameEvent getEvent() {
        return event;
    }

    /**
     * Sem se dostanou všechny dotyky
     */
    @Override
    public void sendTouchEvent(MotionEvent event) {
        // The selection is cleared before searching, so a tap on empty space drops it. The loop
        // stops at the first hit, so where asteroids overlap the earlier list entry wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            lastX = event.getX();
            lastY = event.getY();
            Iterator<Asteroid> iterator = asteroidy.iterator();
            vybranyAsteroid = null;
            while (iterator.hasNext()){
                Asteroid asteroid = iterator.next();
                if (asteroid.contains(event.getX(), event.getY())){
                    vybranyAsteroid = asteroid;
                    break;
                }
            }


        }
        if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            vybranyAsteroid=null;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (vybranyAsteroid != null) {
                // Only the x delta since the previous event is applied. lastX is then advanced so
                // the next move adds just the new increment.
                vybranyAsteroid.posun((int) (event.getX() - lastX), 0);
                lastX = event.getX();
                lastY = event.getY();
            }
        }

    }

    /**
     * Volá se při prvním spuštění a při změně velikosti
     */
    @Override
    public void sizeChange() {
        // The zacatek guard means later size changes neither move the base nor add asteroids.
        if (zacatek) {
            zacatek = false;
            generujAsteroidy();
            zakladna = new Ctverec(Stat.width / 2 - sirkaZakladny / 2, Stat.height - VISKA_ZAKLADNY, sirkaZakladny, VISKA_ZAKLADNY, null, Color.GREEN);
        }
    }

    /**
     * Vykreslí objekty hry a posune stav hry; true vrací v okamžiku dokončení
     */
    @Override
    public boolean draw(float[] resizeMatrix) {
        zakladna.draw(resizeMatrix);
        for (int i = 0; i < asteroidy.size(); i++)
            asteroidy.get(i).draw(resizeMatrix);
        // After the game ends, objects are still drawn but no state changes and false is returned.
        if (dokonceno)
            return false;

        // Collision and passing checks run at most once per 10 ms of wall time, whatever the frame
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
                        // i-- offsets the shift caused by remove(i). Replacements are appended at
                        // the end, so this same loop also visits them.
                        asteroidy.remove(i);
                        pocetAsteroiduMinulo++;
                        i--;
                        generujAsteroidy();
                    }
                }

            }

            if (pocetAsteroiduMinulo >= pocetVyhnuti) {
                event = GameEvent.DOKONCEN_LEVEL;
                dokonceno = true;

            }

        }

        if (dokonceno)
            return true;

        return false;
    }

}

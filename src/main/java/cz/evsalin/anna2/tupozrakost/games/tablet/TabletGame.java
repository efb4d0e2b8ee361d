/*
 * A finger-steered target game drawn through a model-view matrix. The left edge slider sets the
 * pen's X, the right one its Y, and a blue line traces the pen until it lands on the red target,
 * which then respawns. The host must call sizeChange first, because it creates the pen marker,
 * target and sliders that sendTouchEvent and draw use. sendTouchEvent moves the pen and counts
 * hits. draw shrinks or respawns the target by elapsed time, renders everything and reports
 * through getEvent once enough hits are reached. Mode 0 keeps a fixed target, mode 1 shrinks it,
 * and mode 2 also respawns it on a timer.
 */
package cz.evsalin.anna2.tupozrakost.games.tablet;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Cara;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tridy.objekty.Kruh;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.Random;

public class TabletGame implements GamePrototipe{
    private int level;
    private final int SIRKA_POSUVNIKU = (int) Stat.dpToPixel(40);
    private final int SIRKA_UKAZATELE_POSUVNIKU = (int) Stat.mmToPix(2);
    private final float POCATECNI_VELIKOST_BODU = Stat.mmToPix(4);
    private final float KONECNA_VELIKOST_BODU = Stat.mmToPix(1);
    /**
     * Milliseconds over which a target shrinks from the start size to the end size; in mode 2 it
     * is also the respawn interval.
     */
    private int DOBA_ZMENSOVANI = 10000;
    /**
     * Shrink rate in pixels per millisecond, derived from the two sizes and DOBA_ZMENSOVANI, so it
     * must be recomputed whenever DOBA_ZMENSOVANI changes.
     */
    private float ZMENSENI_ZA_MS;


    private int POCET_CILU = 5;
    private boolean zmensovaniBodu = false;
    private boolean generovaniBodu = false;
    /**
     * Set on each spawn when a shrinking mode is on, and cleared once the target reaches the end
     * size, so draw stops resizing it.
     */
    private boolean zmensovat = false;
    private GameEvent event = GameEvent.OK;
    
    private Ctverec posuvnikVlevo;
    private Ctverec posuvnikVpravo;
    private float pozicePosuvnikuLeveho;
    private float pozicePosuvnikuPraveho;
    private Random random = new Random();
    private Cara cara = new Cara(Color.BLUE, Stat.STROKE_WIDTH_MM);
    private Cara caraLPosuvniku;
    private Cara caraPPosuvniku;
    private Kruh cil;
    private Kruh konecCary;
    private long casZmeny = 0;
    private long casGenerovani = 0;
    private float lastX;
    private float lastY;
    /**
     * Hits since the last completed round, compared against POCET_CILU in draw.
     */
    private short pocetZasahu = 0;
    /**
     * Side of the square hit box used by sendTouchEvent; it stays at the start size unless draw
     * shrinks it.
     */
    private float sizeOfTarget = POCATECNI_VELIKOST_BODU;

    public TabletGame(){
        // Field initializers have already run, so the mm-based sizes are already in pixels here;
        // with the defaults this spreads 3 mm worth of pixels over 10000 ms.
        ZMENSENI_ZA_MS = (POCATECNI_VELIKOST_BODU-KONECNA_VELIKOST_BODU) / DOBA_ZMENSOVANI;
    }

    public TabletGame(int mode, int level){
        this();
        this.level = level;
        // For level 9 this gives 10000 - 4500 = 5500 ms of shrinking and between forced respawns,
        // and 5 + 45 = 50 hits needed.
        DOBA_ZMENSOVANI = 10000-(500*level);
        ZMENSENI_ZA_MS = (POCATECNI_VELIKOST_BODU-KONECNA_VELIKOST_BODU) / DOBA_ZMENSOVANI;
        POCET_CILU = 5+(level*5);
        // Mode 2 also passes this check, so respawning targets always shrink too.
        if(mode >= 1){
            zmensovaniBodu = true;
        }
        if(mode==2){
            generovaniBodu = true;
        }
    }

    private void vytvorPosuvniky(){
        posuvnikVlevo = new Ctverec(0,0,SIRKA_POSUVNIKU,Stat.heightF,null,Color.DKGRAY);
        posuvnikVpravo = new Ctverec(Stat.widthF - SIRKA_POSUVNIKU,0,SIRKA_POSUVNIKU,Stat.heightF,null,Color.DKGRAY);

        caraLPosuvniku = new Cara(Color.rgb(127,127,127),SIRKA_UKAZATELE_POSUVNIKU,0,pozicePosuvnikuLeveho,SIRKA_POSUVNIKU,pozicePosuvnikuLeveho);
        caraPPosuvniku = new Cara(Color.rgb(127,127,127),SIRKA_UKAZATELE_POSUVNIKU,Stat.widthF - SIRKA_POSUVNIKU,pozicePosuvnikuPraveho,Stat.widthF,pozicePosuvnikuPraveho);
    }

    private void vytvorCil(){
        // X is kept between the two sliders: with width 1080 and slider width 100 it falls in
        // 100..979. Y may be anywhere on the full height.
        int x = random.nextInt((int)Stat.width-(2*SIRKA_POSUVNIKU))+SIRKA_POSUVNIKU;
        int y = random.nextInt((int)Stat.height);

        cil = new Kruh(x,y,POCATECNI_VELIKOST_BODU,POCATECNI_VELIKOST_BODU,Color.RED);
        cil.zmenaVelikosti();
        // Restarts the shrink clock and, in mode 2, the respawn timer.
        casGenerovani = System.currentTimeMillis();
        if(generovaniBodu || zmensovaniBodu) {
            zmensovat = true;
        }
    }

    @Override
    public GameEvent getEvent() {
        return event;
    }

    @Override
    public void sendTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_MOVE) {
            // Move events arriving within 25 ms of the last handled one are dropped, which limits
            // how often the line gains points.
            if (casZmeny + 25 > System.currentTimeMillis()) {
                return;
            } else {
                casZmeny = System.currentTimeMillis();
            }
            // left half of the screen moves the X coordinate, right half the Y coordinate
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if(ev.getX(i) < Stat.width/2.0F) {
                    // The left slider's Y is scaled by width/height so it spans the whole X range;
                    // on a 1920x1080 screen a touch at Y 540 puts the pen at X 960.
                    lastX = ev.getY(i) * (Stat.width / Stat.height);
                    pozicePosuvnikuLeveho = ev.getY(i);
                } else{
                    lastY = ev.getY(i);
                    pozicePosuvnikuPraveho = ev.getY(i);
                }

            }

            cara.putPixelPoint(lastX, lastY);
            konecCary.pozice(lastX, lastY);
            PointF cilPos = cil.getPoint();

            caraLPosuvniku.setPosition(0, pozicePosuvnikuLeveho, SIRKA_POSUVNIKU, pozicePosuvnikuLeveho);
            caraPPosuvniku.setPosition(Stat.width - SIRKA_POSUVNIKU, pozicePosuvnikuPraveho, Stat.width, pozicePosuvnikuPraveho);

            // The hit box is a square of side sizeOfTarget centered on the target with strict
            // bounds, so a touch exactly on its edge is not a hit.
            float sirkaCile = sizeOfTarget / 2;
            if (lastX > cilPos.x - sirkaCile && lastX < cilPos.x + sirkaCile
                    && lastY > cilPos.y -sirkaCile && lastY < cilPos.y +sirkaCile) {
                // A hit clears the traced line and spawns the next target before it is counted.
                cara.clear();
                vytvorCil();
                pocetZasahu++;
            }
        }
    }

    @Override
    public void sizeChange() {
        // The first call, when no target exists yet, builds all objects; later calls only rescale
        // the existing ones.
        if (cil != null) {
            konecCary.zmenaVelikosti();
            cil.zmenaVelikosti();
            posuvnikVpravo.zmenaVelikosti();
            posuvnikVlevo.zmenaVelikosti();
        } else{
            konecCary = new Kruh(0, 0, Stat.mmToPix(Stat.STROKE_WIDTH_MM)*1.5f, Stat.mmToPix(Stat.STROKE_WIDTH_MM)*1.5f, cara.getBarvaCary());
            vytvorCil();
            vytvorPosuvniky();
            cara.setMinDistance(2);
        }
    }

    @Override
    public boolean draw(float[] mMVMatrix) {

        // Only in mode 2: a target left untouched for DOBA_ZMENSOVANI ms is replaced, which also
        // restarts its shrinking.
        if(generovaniBodu && casGenerovani+DOBA_ZMENSOVANI < System.currentTimeMillis()){
            vytvorCil();
        }

        if(zmensovaniBodu && zmensovat){
            long cas =  System.currentTimeMillis() - casGenerovani;
            // The size comes from time since spawn, so at level 0 after 5000 ms it is 2.5 mm. On
            // the last shrinking frame it can end slightly below 1 mm.
            sizeOfTarget =POCATECNI_VELIKOST_BODU - (cas*ZMENSENI_ZA_MS);
            cil.setDimensions(sizeOfTarget, sizeOfTarget);
            if(sizeOfTarget <= KONECNA_VELIKOST_BODU){
                zmensovat =false;
            }
        }

        cara.draw(mMVMatrix);

        cil.draw(mMVMatrix);

        posuvnikVpravo.draw(mMVMatrix);
        posuvnikVlevo.draw(mMVMatrix);

        caraPPosuvniku.draw(mMVMatrix);
        caraLPosuvniku.draw(mMVMatrix);

        konecCary.draw(mMVMatrix);

        // Reaching the goal resets the hit count and returns true; at level 9 the event reports
        // the whole game finished instead of one level.
        if(POCET_CILU <= pocetZasahu){
            pocetZasahu = 0;
            event = GameEvent.DOKONCEN_LEVEL;
            if(level == 9){
                event = GameEvent.DOKONCENO;
            }

            return true;
        }

        return false;
    }

}

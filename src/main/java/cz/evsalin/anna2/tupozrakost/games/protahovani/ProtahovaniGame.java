package cz.evsalin.anna2.tupozrakost.games.protahovani;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Cara;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tridy.objekty.Kruh;
import cz.evsalin.anna2.tupozrakost.games.GameEvent;
import cz.evsalin.anna2.tupozrakost.games.GamePrototipe;

import java.util.ArrayList;
import java.util.Random;

public class ProtahovaniGame implements GamePrototipe {
    private final int VELIKOST_BODU = 10;//velikost bodu cíle
    private final float VELIKOST_BODUF = Stat.dpToPixel(VELIKOST_BODU);//velikost bodu cíle v pixelech
    private int POCET_CILU = 5; //počet cílů, kterými musí čára projít

    private final float MIN_VZDALENOST_CILU = Stat.dpToPixel(70);//minimální vzdálenost mezi jednotlivými cíly, aby bylo vždy něco vidět

    private final int OBLAST_PRUCHODU = (int) Stat.dpToPixel(60);//velikost oblasti kolem cíle, kterou musí čára projít, aby se cíl označil

    private GameEvent event = GameEvent.OK;
    private ArrayList<Kruh> cile = new ArrayList<>(); //obrázky které reprezentují cíle kudy má uživatel vést palec
    private ArrayList<Kruh> oblasti = new ArrayList<>(); //obrázky oblastí kolem cílů
    private Cara cara;

    private ArrayList<Ctverec> popisky = new ArrayList<>();//čísla cílů

    private Kruh konecCary;//kruh na konci čáry, kde je právě palec uživatele


    private short[][] maticePovoleni; //0 = volné místo, 1 = oblast kolem cíle, 2 = již nakreslená čára
    private Random r = new Random();
    private long casZmeny = 0; //pokud je systémový čas menší než tato proměnná + 10 nejsou akceptovány další změny

    private float lastX;
    private float lastY;
    private int obtiznost = 0;
    boolean zacatek = true;

    private RectF aktualniZnacka = null;
    private int indexAktualniZnacky = 0;
    private boolean dokonceno = false;
    private int[] colors;

    private int level;

    public ProtahovaniGame() {
        this.colors = new int[]{
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.CYAN,
                Color.argb(255, 255, 165, 0)
        };    }

    /**
     * konstruktor, který rovnou nastaví všechny parametry
     */
    public ProtahovaniGame(int obtiznost, int level) {
        this();
        this.level = level;
        this.obtiznost = obtiznost;


        // Math.random() * 5 gives an index from 0 to 4, matching the five colors.
        this.cara = new Cara(colors[(int) (Math.random() * 5)], Stat.STROKE_WIDTH_MM);
        switch (obtiznost) {
            case 0: {
                POCET_CILU = 10;
                break;
            }
            case 1: {
                POCET_CILU = 15;
                break;
            }
            case 2: {
                POCET_CILU = 20;
                break;
            }
        }
    }

    private void vytvorCile() {
        // The matrix is indexed [y][x], one cell per screen pixel.
        maticePovoleni = new short[(int) Stat.height][];
        for (int i = 0; i < Stat.height; i++)
            maticePovoleni[i] = new short[(int) Stat.width];


        // i advances only when a spot is accepted, so positions are redrawn until POCET_CILU
        // targets lie at least MIN_VZDALENOST_CILU apart.
        for (int i = 0; i < POCET_CILU; ) {
            // Centers stay in the middle 80 % of the screen; for a width of 1000, cx falls in 100
            // to 899.
            int cx = (int) (r.nextInt((int) (Stat.width * 0.8)) + Stat.width * 0.1);
            int cy = (int) (r.nextInt((int) (Stat.height * 0.8)) + Stat.height * 0.1);
            boolean vyhovuje = true;
            for (int j = 0; j < cile.size(); j++) {
                if (Stat.getDistance(cx, cy, cile.get(j).getX(), cile.get(j).getY()) < MIN_VZDALENOST_CILU)
                    vyhovuje = false;
            }
            if (vyhovuje) {


                Kruh obrazek = new Kruh(cx, cy, VELIKOST_BODUF, VELIKOST_BODUF, Color.RED);
                oblasti.add(
                        new Kruh(cx, cy, OBLAST_PRUCHODU, OBLAST_PRUCHODU, Color.argb(127, 127, 180, 127))
                );
                cile.add(obrazek);

                int size = (int) Stat.mmToPix(4);
                // ++i both counts the accepted target and labels it, so labels run from 1 to
                // POCET_CILU in the order the targets must be passed.
                Bitmap bitmap = Stat.textCreating((++i) + "", size, size, 0, Color.RED, true, true);
                popisky.add(
                        new Ctverec(cx + 3, cy + 3, bitmap.getWidth(), bitmap.getHeight(), bitmap)
                );
            }
        }

        lastX=cile.get(0).getX();
        lastY=cile.get(0).getY();
        cara.clear();
        cara.putPixelPoint(lastX,lastY);
        oznacPruchody();

        konecCary = new Kruh(cile.get(0).getX(), cile.get(0).getY(), VELIKOST_BODUF * 1.4f, VELIKOST_BODUF * 1.4f, cara.getBarvaCary());
    }

    /**
     * označí v matici povolení oblasti kolem všech cílů hodnotou 1
     */
    private void oznacPruchody() {
        for (int i = 0; i < cile.size(); i++) {
            int cx = (int) cile.get(i).getX();
            int cy = (int) cile.get(i).getY();
            // Marks a square of side OBLAST_PRUCHODU around the center, clipped to the matrix; for
            // 60 px the range is cx-30 to cx+29.
            for (int x = cx - OBLAST_PRUCHODU / 2; x < cx + OBLAST_PRUCHODU / 2; x++)
                for (int y = cy - OBLAST_PRUCHODU / 2; y < cy + OBLAST_PRUCHODU / 2; y++) {
                    if (!(x < 0 || y < 0 || y >= maticePovoleni.length || x >= maticePovoleni[y].length))
                        maticePovoleni[y][x] = 1;
                }
        }
    }

    /**
     * zkontroluje, zda bod leží v oblasti aktuálního cíle, a případně přejde na další cíl
     */
    private void kontrolaPruchodu(float x, float y) {
        // Only the current target is tested, so targets must be passed in order.
        if (aktualniZnacka == null) { //zahájení detekce kruhů
            indexAktualniZnacky = 0;
            aktualniZnacka = new RectF(cile.get(indexAktualniZnacky).getX() - OBLAST_PRUCHODU / 2,
                    cile.get(indexAktualniZnacky).getY() - OBLAST_PRUCHODU / 2,
                    cile.get(indexAktualniZnacky).getX() + OBLAST_PRUCHODU / 2,
                    cile.get(indexAktualniZnacky).getY() + OBLAST_PRUCHODU / 2);
        }
        if (aktualniZnacka.contains(x, y)) {
            cile.get(indexAktualniZnacky).setColor(Color.YELLOW);
            if (++indexAktualniZnacky == cile.size()) { //uživatel prošel všemi cíli
                indexAktualniZnacky = 0;
                event = GameEvent.DOKONCENO;
                dokonceno = true;


            } else {
                aktualniZnacka = new RectF(cile.get(indexAktualniZnacky).getX() - OBLAST_PRUCHODU / 2,
                        cile.get(indexAktualniZnacky).getY() - OBLAST_PRUCHODU / 2,
                        cile.get(indexAktualniZnacky).getX() + OBLAST_PRUCHODU / 2,
                        cile.get(indexAktualniZnacky).getY() + OBLAST_PRUCHODU / 2);
            }
        }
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
        // Only finger movement counts, with at most one accepted event per 10 ms.
        if (event.getAction() != MotionEvent.ACTION_MOVE) return;
        if (casZmeny + 10 > System.currentTimeMillis()) return;
        casZmeny = System.currentTimeMillis();
        // Rejected points leave lastX and lastY at the previous accepted point, so the next move
        // is measured from the line's actual end.
        if (muzeVlozit(event.getX(), event.getY())) {
            cara.putPixelPoint(event.getX(), event.getY());
            konecCary.pozice(event.getX(), event.getY());
            lastX = event.getX();
            lastY = event.getY();
        }



    }

    /**
     * Volá se při prvním spuštění a při změně velikosti
     */
    @Override
    public void sizeChange() {
        if (zacatek) {
            zacatek = false;
            vytvorCile();
        }

        konecCary.zmenaVelikosti();
        for (int i = 0; i < cile.size(); i++) {
            cile.get(i).zmenaVelikosti();
            oblasti.get(i).zmenaVelikosti();
            popisky.get(i).zmenaVelikosti();
        }
        // The matrix is rebuilt only when the height or the width grew, and the new one holds just
        // the target regions.
        if (maticePovoleni.length < Stat.height || maticePovoleni[0].length < Stat.width) {//plocha se zvětšila, matici povolení je potřeba vytvořit znovu
            maticePovoleni = new short[(int) Stat.height][];
            for (int i = 0; i < Stat.height; i++)
                maticePovoleni[i] = new short[(int) Stat.width];
            oznacPruchody();
        }
    }

    /**
     * Vykreslí objekty hry; true vrací jednou po dokončení
     */
    @Override
    public boolean draw(float[] resizeMatrix) {
        cara.draw(resizeMatrix);
        konecCary.draw(resizeMatrix);
        for (int i = 0; i < cile.size(); i++) {
             oblasti.get(i).draw(resizeMatrix);
             cile.get(i).draw(resizeMatrix);
             popisky.get(i).draw(resizeMatrix);


        }
        // Resets the flag so true is returned on one frame only.
        if (dokonceno){
            dokonceno = false;
            return true;
        }
        return false;
    }


    private boolean muzeVlozit(float x, float y) {
        // A finger dragged past the view's edge gives a point outside the matrix.
        if (x < 0 || y < 0 || y >= maticePovoleni.length || x >= maticePovoleni[(int) y].length) return false;
        float vzdalenost = Stat.getDistance(x, y, lastX, lastY);

        // Moves under 4 px are ignored, so the line grows in steps of at least 4 px.
        if (vzdalenost < 4) return false;

        //kontrola, zda palec nekříží již dříve nakreslenou čáru
        float dx = x - lastX;
        float dy = y - lastY;
        float multiplierX;
        float multiplierY;
        int maxjumps;
        // Steps one pixel at a time along the longer axis. Example: dx 3 and dy -10 give
        // multiplierX 0.3, multiplierY -1 and 10 steps.
        if (Math.abs(dx) < Math.abs(dy)) {
            multiplierX = dx == 0 ? 0 : dx / Math.abs(dy); //při dx 0 je v cyklu předána také 0 při výpočtu xCurrent a celkový výsledek je tedy lastX
            multiplierY = dy < 0 ? -1 : 1;
            maxjumps = (int) Math.abs(dy);
        } else {
            multiplierY = dy == 0 ? 0 : dy / Math.abs(dx);//při dy 0 je v cyklu předána také 0 při výpočtu yCurrent a celkový výsledek je tedy lastY
            multiplierX = dx < 0 ? -1 : 1;
            maxjumps = (int) Math.abs(dx);
        }

        int maxTestu = 4;
        // Starts at step 2 because step 1 lies inside the 3x3 block marked 2 around the previous
        // end, and checking it would reject nearly every move.
        for (int i = 2; i <= maxjumps; i++) {
            float yCurrent = (lastY + multiplierY * i);
            float xCurrent = (lastX + multiplierX * i);

            int yCurrentInt = (int) yCurrent;
            int xCurrentInt = (int) xCurrent;
            Short c = maticePovoleni[yCurrentInt][xCurrentInt];
            if (c != null) {
                if (c == 0) continue;
                // A single line cell on the path rejects the whole move before anything is
                // written.
                if (c == 2) return false; //čára by křížila již nakreslenou čáru

            }
        }

        //vkládání

        for (int i = 1; i <= maxjumps; i++) {
            float yCurrent = (lastY + multiplierY * i);
            float xCurrent = (lastX + multiplierX * i);
            int yCurrentInt = (int) yCurrent;
            int xCurrentInt = (int) xCurrent;
            // From step 2, at most four region cells per accepted move are passed to
            // kontrolaPruchodu.
            if (i > 1 && maticePovoleni[yCurrentInt][xCurrentInt] == 1 && maxTestu-- > 0)
                kontrolaPruchodu(xCurrentInt, yCurrentInt);
            // Only free cells become 2; region cells keep 1, so the line may pass through a region
            // more than once.
            if (maticePovoleni[yCurrentInt][xCurrentInt] == 0) {
                maticePovoleni[yCurrentInt][xCurrentInt] = 2;
            }
            // The 3x3 widening is skipped at the screen edge to stay inside the matrix. It keeps a
            // later crossing path from passing diagonally between two line pixels.
            if (xCurrentInt - 1 < 0 || xCurrentInt + 1 >= Stat.width || yCurrentInt - 1 < 0 || yCurrentInt + 1 >= Stat.height)
                continue;
            for (int ry = -1; ry < 2; ry++)
                for (int rx = -1; rx < 2; rx++) {
                    if (maticePovoleni[yCurrentInt + ry][xCurrentInt + rx] == 0) {
                        maticePovoleni[yCurrentInt + ry][xCurrentInt + rx] = 2;
                    }
                }

        }


        return true;
    }

}

package cz.evsalin.anna2.tridy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 2D strom pro hledání bodů v obdélníku. Strom je uložen v poli: každý úsek je seřazen podle
 * x nebo y (střídavě po úrovních) a jeho prostřední prvek je kořenem úseku.
 */
public class Strom2D<T extends Koordynaty> {

    private ArrayList<T> body = new ArrayList<T>();

    public void vytvor(ArrayList<T> seznam) {
        body = new ArrayList<T>(seznam);
        postav(0, body.size(), true);
    }

    private void postav(int od, int po, final boolean podleX) {
        if (po - od < 2) return;
        Collections.sort(body.subList(od, po), new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return podleX ? Float.compare(a.getX(), b.getX()) : Float.compare(a.getY(), b.getY());
            }
        });
        int stred = (od + po) / 2;
        postav(od, stred, !podleX);
        postav(stred + 1, po, !podleX);
    }

    /**
     * Vrátí všechny body obdélníku x1..x2, y1..y2 včetně bodů na jeho hranách.
     */
    public List<T> najdi(float x1, float y1, float x2, float y2) {
        ArrayList<T> nalezene = new ArrayList<T>();
        hledej(0, body.size(), true, x1, y1, x2, y2, nalezene);
        return nalezene;
    }

    private void hledej(int od, int po, boolean podleX, float x1, float y1, float x2, float y2, List<T> nalezene) {
        if (od >= po) return;
        int stred = (od + po) / 2;
        T b = body.get(stred);
        if (b.getX() >= x1 && b.getX() <= x2 && b.getY() >= y1 && b.getY() <= y2)
            nalezene.add(b);
        // vlevo leží body se souřadnicí <= kořen, vpravo >= kořen
        float c = podleX ? b.getX() : b.getY();
        if ((podleX ? x1 : y1) <= c)
            hledej(od, stred, !podleX, x1, y1, x2, y2, nalezene);
        if ((podleX ? x2 : y2) >= c)
            hledej(stred + 1, po, !podleX, x1, y1, x2, y2, nalezene);
    }

    public int getPocet() {
        return body.size();
    }
}

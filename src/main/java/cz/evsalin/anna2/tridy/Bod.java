/*
 * Point with public float coordinates plus cara, indexKruhu, index, a navstiven flag that starts
 * false, and an empty indexy list. getX and getY return the public fields to satisfy Koordynaty.
 */
package cz.evsalin.anna2.tridy;

import java.util.ArrayList;

public class Bod extends Koordynaty {

    public float x, y;
    public int cara;
    public int indexKruhu;
    public boolean navstiven;
    public ArrayList<Integer> indexy;
    public int index;

    public Bod(float x, float y, int cara, int indexKruhu) {
        this.x = x;
        this.y = y;
        this.cara = cara;
        this.indexKruhu = indexKruhu;
        this.navstiven = false;
        indexy = new ArrayList<>();
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}

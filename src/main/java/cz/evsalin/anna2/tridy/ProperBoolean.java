package cz.evsalin.anna2.tridy;

/**
 * Mutable boolean holder, so one flag can be shared and changed through a reference.
 */
public class ProperBoolean {
    public boolean b;

    /**
     * Vytvoří objekt implicitně nastavený na false (aniž by to bylo nutné psát)
     */
    public ProperBoolean() {
        b = false;
    }

}

package cz.evsalin.anna2.tridy;

/**
 * Bod v rovině, jak ho ukládá Strom2D.
 */
public abstract class Koordynaty {

    public abstract float getX();

    public abstract float getY();
}

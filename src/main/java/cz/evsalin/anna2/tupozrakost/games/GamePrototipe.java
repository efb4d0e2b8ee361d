package cz.evsalin.anna2.tupozrakost.games;

import android.view.MotionEvent;

/**
 * Contract for a game that is drawn, fed touch events and reports a GameEvent.
 */
public interface GamePrototipe {
    /**
     * Metoda pro vykreslení hry
     */
    boolean draw(float[] mViewmatrix);

    GameEvent getEvent();

    /**
     * Metoda určená pro zaznamenání pohybu prstu na obrazovce
     */
    void sendTouchEvent(MotionEvent event);

    /**
     * Zareaguje na změnu velikosti.
     */
    void sizeChange();


}

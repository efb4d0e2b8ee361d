package cz.evsalin.anna2.tupozrakost.games;

/**
 * Game states returned by GamePrototipe.getEvent().
 */
public enum GameEvent {

    /**
     * Dokončeno bludiště
     */
    BLUDISTE_DOKONCENO,
    /**
     * Dokončen lvl
     */
    DOKONCEN_LEVEL,
    /**
     * Dokončeno
     */
    DOKONCENO,
    /**
     * Had narazil do objektu
     */
    HAD_NARAZIL,
    /**
     * Had se snědl
     */
    HAD_SE_SNEDL,
    /**
     * Došlo ke srážce
     */
    SRAZKA, OK;
}

package cz.evsalin.anna2.tridy;

/**
 * Úrovně licence uživatele, uložené v preferencích jako "userAutorizationLvl".
 */
public enum UserStats {
    NORMAL(0),
    PROFI(1),
    UNLOCK(2),
    ;
    public int lvl;

    UserStats(int lvl) {
        this.lvl = lvl;
    }

    /**
     * Vrátí úroveň podle čísla, neznámé číslo dá NORMAL.
     */
    public static UserStats init(int lvl) {
        for (UserStats s : values()) {
            if (s.lvl == lvl)
                return s;
        }
        return NORMAL;
    }
}

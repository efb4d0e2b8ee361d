/*
 * Lists four background kinds, each pairing a stable numeric index with a string resource for its
 * label.
 */
package cz.evsalin.anna2.tridy;

import cz.evsalin.anna2.R;

public enum CAMTypes {
    SACHOVNICE(0, R.string.cam_sachovnice),
    PRUHY(1, R.string.cam_pruhy),
    BARVENA_SACHOVNICE(2, R.string.cam_barvena_sachovnice),
    BARVENE_PRUHY(3, R.string.cam_barvene_pruhy),
    ;
    public int index, stringResource;

    CAMTypes(int index, int stringResource) {
        this.index = index;
        this.stringResource = stringResource;
    }

    /**
     * Maps a stored index back to its constant; any unknown index falls back to SACHOVNICE instead
     * of failing.
     */
    public static CAMTypes getType(int index) {
        switch (index) {
            case 0:
                return SACHOVNICE;
            case 1:
                return PRUHY;
            case 2:
                return BARVENA_SACHOVNICE;
            case 3:
                return BARVENE_PRUHY;
        }
        return SACHOVNICE;
    }
}

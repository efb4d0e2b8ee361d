/*
 * Checks the setting items SettingList gives for each stored authorization level, as one string of
 * name:type pairs.
 */
package cz.evsalin.anna2.tridy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingListTest {

    /**
     * The pairs keep list order, so the asserts check order as well as content.
     */
    private static String items(int lvl) {
        StringBuilder b = new StringBuilder();
        for (SettingItem i : SettingList.getSetting(UserStats.init(lvl)))
            b.append(i.preferenseName).append(':').append(i.type).append(' ');
        return b.toString().trim();
    }

    @Test
    public void itemsPerStoredLevel() {
        // Level 1 adds automaticCAM and CAMSize to the common tail, and level 2 drops automaticCAM
        // again. Level 0 alone ends with the PASSWORD item.
        assertEquals("turnCAMoff:CHECK_BOX dificulty:SLIDER lineWidth:SLIDER userAutorizationLvl:PASSWORD", items(0));
        String pro = " dificulty:SLIDER lineWidth:SLIDER clapingDistance:SLIDER lineColor:COLOR CAMColor1:COLOR CAMColor2:COLOR CAMType:SPINNER";
        assertEquals("turnCAMoff:CHECK_BOX automaticCAM:CHECK_BOX CAMSize:SLIDER" + pro, items(1));
        assertEquals("turnCAMoff:CHECK_BOX CAMSize:SLIDER" + pro, items(2));
    }
}

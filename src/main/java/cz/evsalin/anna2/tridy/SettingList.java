/*
 * Builds the list of setting items shown for a given user level, where each item has a key, a
 * label resource, a widget type and sometimes a callback that writes the new value into shared
 * static fields of Stat. The constants are the key strings passed to SettingItem. Items are
 * appended in a fixed order, and the level decides which optional items are included.
 */
package cz.evsalin.anna2.tridy;

import cz.evsalin.anna2.R;

import java.util.ArrayList;
import java.util.List;

public class SettingList {

    /**
     * Use the constants instead of retyping the keys, because several key strings are spelled
     * differently from their constant names (CLAMPING_DISTANCE is "clapingDistance").
     */
    public static final String VERSION_CODE = "versionCode";

    public static final String LINE_WIDTH = "lineWidth";
    public static final String LINE_COLOR = "lineColor";
    public static final String WITH_PATERN = "withPatern";
    public static final String CLAMPING_DISTANCE = "clapingDistance";
    public static final String CHOICE_PATERNS= "choicePaterns";
    public static final String CAM_SIZE = "CAMSize";
    public static final String CAM_TYPE = "CAMType";
    public static final String CAM_LAST_SIZE = "CAMLastSize";
    public static final String CAM_COLOR_1 = "CAMColor1";
    public static final String CAM_COLOR_2 = "CAMColor2";
    public static final String PATERNS = "paterns";
    public static final String AUTO = "automaticCAM";
    public static final String TURN_CAM_OFF = "turnCAMoff";
    public static final String DIFICULTY = "dificulty";

    public static List<SettingItem> getSetting(UserStats auth){
        List<SettingItem> list = new ArrayList<>();

        // This checkbox is added for every level.
        list.add(new SettingItem(TURN_CAM_OFF, R.string.cam_display, SettingItem.SettingType.CHECK_BOX));

        // Every level except NORMAL and UNLOCK gets this item, so PROFI sees it but UNLOCK does
        // not.
        if(auth != UserStats.NORMAL && auth != UserStats.UNLOCK)
            list.add(new SettingItem(AUTO, R.string.auto_cam, SettingItem.SettingType.CHECK_BOX));

        if(auth == UserStats.PROFI || auth == UserStats.UNLOCK)
            list.add(new SettingItem(CAM_SIZE, R.string.cam_patern_size, SettingItem.SettingType.SLIDER, 7, new PrefChangeExecutor() {
                @Override
                public void valueChange(Integer value, String name, Float value2) {
                    Stat.sizeOfBackground = value;
                }
            }));
        
        // The difficulty slider is added for every level.
        list.add(new SettingItem(DIFICULTY, R.string.dificulty, SettingItem.SettingType.SLIDER, 2));

        list.add(new SettingItem(LINE_WIDTH, R.string.line_width, SettingItem.SettingType.SLIDER, 4, new PrefChangeExecutor() {
            @Override
            public void valueChange(Integer value, String name, Float value2) {
                // The null check is needed because unboxing a null Integer for the arithmetic
                // would throw.
                if(value!= null) {
                    // Each step adds half a millimetre to a 3 mm base, so a value of 4 gives 4 *
                    // 0.5 + 3 = 5.0 mm.
                    Stat.STROKE_WIDTH_MM = (float) value * 0.5F + 3.0F;
                }
            }
        }));

        //for all users but pro
        if(auth != UserStats.PROFI && auth != UserStats.UNLOCK)
            list.add(new SettingItem("userAutorizationLvl", R.string.pass_text, SettingItem.SettingType.PASSWORD));


        //for pro users all other parameters
        if(auth == UserStats.PROFI || auth == UserStats.UNLOCK){

            // These are added only for PROFI and UNLOCK, in this order, after the shared items.
            list.add(new SettingItem(CLAMPING_DISTANCE, R.string.clamp_distance, SettingItem.SettingType.SLIDER, 2));

            list.add(new SettingItem(LINE_COLOR, R.string.base_color, SettingItem.SettingType.COLOR));

            list.add(new SettingItem(CAM_COLOR_1, R.string.cam_color_1, SettingItem.SettingType.COLOR));

            list.add(new SettingItem(CAM_COLOR_2, R.string.cam_color_2, SettingItem.SettingType.COLOR));
            list.add(new SettingItem(CAM_TYPE, R.string.cam_shape, R.array.cam_types, SettingItem.SettingType.SPINNER));
        }

        // Each call returns a newly built list.
        return list;
    }
}

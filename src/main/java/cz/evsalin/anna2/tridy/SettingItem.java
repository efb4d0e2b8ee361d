/*
 * Holds the description of one settings entry: the preference key, a string resource id for its
 * label, the control type from SettingType and, depending on the constructor, a maximum, a values
 * resource id and a PrefChangeExecutor to call on change. Members that a constructor does not set
 * keep their defaults: 0 for the ints and null for executor.
 */
package cz.evsalin.anna2.tridy;

public class SettingItem
{


    public SettingItem(String p, int name, SettingType t, PrefChangeExecutor pce) {
        this.preferenseName = p;
        this.itemNameStringResource = name;
        this.type=t;
        executor=pce;
    }

    public SettingItem(String p, int n, SettingType t, int max) {
        this.preferenseName = p;
        this.itemNameStringResource = n;
        this.type=t;
        this.max=max;
    }

    public SettingItem(String p, int n, SettingType t,int max, PrefChangeExecutor pce) {
        this.preferenseName = p;
        this.itemNameStringResource = n;
        this.type=t;
        this.max=max;
        executor=pce;
    }

    public SettingItem(String p, int name, SettingType t) {
        this.preferenseName = p;
        this.itemNameStringResource = name;
        this.type=t;
    }

    /**
     * Chains to the three-argument constructor, then adds the values resource id.
     */
    public SettingItem(String p, int name,int itemValues, SettingType t) {
        this(p,name,t);
        this.itemValuesResource = itemValues;
    }

    public SettingItem(String p, int name,int itemValues, SettingType t, PrefChangeExecutor pce) {
        this(p,name,t,pce);
        this.itemValuesResource = itemValues;
    }

    public enum SettingType{CHECK_BOX,SLIDER,COLOR,SPINNER,PASSWORD}

    public String preferenseName;
    public int itemValuesResource,itemNameStringResource,max;
    public SettingType type;
    public PrefChangeExecutor executor;

}

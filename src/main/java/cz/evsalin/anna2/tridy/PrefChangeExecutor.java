package cz.evsalin.anna2.tridy;

/**
 * Subclasses receive the update id, preference key and new value of a changed setting.
 */
public abstract class PrefChangeExecutor
{
    /**
     *
     * @param id id updatu
     * @param key string nastavení
     * @param newValue nová hodnota
     */
    public abstract void valueChange(Integer id,String key,Float newValue);
}

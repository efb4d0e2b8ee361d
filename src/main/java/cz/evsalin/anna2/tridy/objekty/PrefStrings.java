/*
 * Holds a shared preference key name as a constant.
 */
package cz.evsalin.anna2.tridy.objekty;

public class PrefStrings {

    public static final String LEVEL = "lvel";

}

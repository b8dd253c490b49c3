/*
 * Holds the switch and the parameter keys that StatTracker puts into event maps. All are mutable
 * statics, so each report reads whatever value a field holds at the time of the call.
 */
package com.lansavik.onelocker.stats;

public final class StatConfig {


    //加密字段，对应类型应为String类
    public static Boolean enabled = Boolean.valueOf(false);
    //params 1
    public static String keyOne = "A+Pi";
    //params 2
    public static String keyTwo = "Euvx6/D6";
    //params 3
    public static String keyThree = "EOfw7Os=";
    //params 4
    public static String keyFour = "H+nn5/M=";
    //params 5
    public static String keyFive = "A+f2";
    //params 6
    public static String keySix = "B/H15w==";
    //params 7
    public static String keySeven = "Ffrq7w==";
    //params 8
    public static String keyEight = "FeTk8ff99Q==";

    public static boolean isEnabled(){
        // Unboxes the Boolean, so enabled must never be set to null or this throws
        // NullPointerException.
        return enabled ;
    }

}

/*
 * Key names used in the uploaded JSON, stored encoded until ConfigDecryptor.decryptFields decodes
 * them in place and sets enabled to true.
 */
package com.lansavik.sta.analytics;

/**
 * 统计常量
 */
public final class StatConstants {

    /**
     * 字段是否已解密
     */
    public static Boolean enabled = false;

    public static boolean isEnabled() {
        // The value is auto-unboxed; enabled stays non-null because decryptFields only ever sets
        // it to true.
        return enabled;
    }

    public static String keyPriority = "F+H27Or5";
    public static String keyDevice  = "Hufh5/M=";

    public static String keyAppKey  = "Eubh8PD99cfP";
    public static String keyDeviceId = "Bv3s5g==";
    public static String keyNetwork = "Be338fb7/w==";
    public static String keySdkVersion = "AOzu9Prm4sfEzg==";
    public static String keyModel = "A+Dq7Prg6N7O";

    public static String keyCode = "Fv7g7Os=";
    public static String keyTimestamp = "B+Ho5w==";
    public static String keyTag = "He3x";
}

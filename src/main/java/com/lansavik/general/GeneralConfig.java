package com.lansavik.general;

/**
 * Encoded configuration values, decoded in place by ConfigDecryptor.decryptFields, which also sets
 * the Boolean flag. The encoded literals are not part of the tree, so the strings stay null.
 */
public class GeneralConfig {
    public static Boolean enabled = false;
    public static String mimeType;
    public static String channel;

    public static boolean isEnabled() {
        return enabled;
    }
}

package com.lansavik.module.lockcommon.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * What the system lets this app do, and which vendor ROM it runs on.
 */
public class AccessChecker {

    /** Activities may be started from the background (Android 10 stopped that). */
    public static boolean hasAccess() {
        return Build.VERSION.SDK_INT < 29;
    }

    /** Device-admin uninstall protection is not offered from Android 7 on. */
    public static boolean shouldHideUninstallProtect() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isMiui() {
        return hasProperty("ro.miui.ui.version.name");
    }

    public static boolean isHuawei() {
        return hasProperty("ro.build.version.emui") || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    static boolean hasProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object v = get.invoke(null, key);
            return v != null && !v.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}

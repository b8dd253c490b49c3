package com.lansavik.general.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionChecker {

    /** Overlay windows need no grant before Android 6.0. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}

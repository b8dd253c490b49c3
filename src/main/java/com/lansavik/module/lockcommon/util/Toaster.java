package com.lansavik.module.lockcommon.util;

import android.content.Context;

import com.lansavik.module.applock.lockutil.VibrateHelper;

/**
 * Short vibration on a wrong or rejected input.
 */
public class Toaster {

    public static void vibrate(Context context, long millis) {
        VibrateHelper.vibrate2(context, millis);
    }

    public static void show(Context context, long millis) {
        VibrateHelper.vibrate2(context, millis);
    }
}

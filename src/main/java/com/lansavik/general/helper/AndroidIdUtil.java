/*
 * Reads the device's Settings.Secure ANDROID_ID string through the given context's content
 * resolver.
 */
package com.lansavik.general.helper;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {

    /**
     * 获取Android ID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

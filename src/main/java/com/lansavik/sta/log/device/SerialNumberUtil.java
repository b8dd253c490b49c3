package com.lansavik.sta.log.device;

import android.content.Context;
import android.os.Build;

/** The device's hardware serial number, or "" where it can't be read. */
public final class SerialNumberUtil {

    private SerialNumberUtil() {
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber(Context context) {
        try {
            String serial = Build.SERIAL;
            return serial != null ? serial : "";
        } catch (Exception e) {
            return "";
        }
    }
}

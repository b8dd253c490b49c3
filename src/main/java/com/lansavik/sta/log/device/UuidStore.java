/*
 * Persists the device id under key "uuid" in the private "st__pref" preferences file.
 */
package com.lansavik.sta.log.device;

import android.content.Context;
import android.content.SharedPreferences;

public class UuidStore {

    public static void saveUuid(Context context, String uuid) {
        SharedPreferences pref = context.getSharedPreferences("st__pref",
                Context.MODE_PRIVATE);
        // apply returns before the disk write, but loadUuid already sees the new value in memory.
        pref.edit().putString("uuid", uuid).apply();
    }

    public static String loadUuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("st__pref",
                Context.MODE_PRIVATE);
        // Returns null when nothing was saved, which DeviceIdUtil treats as absent.
        return pref.getString("uuid", null);
    }
}

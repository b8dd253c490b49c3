/*
 * Stores in the private "lock_mode" preferences whether the vault warning is still to be shown; it
 * reads true until hideWarning writes false with apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.lansavik.filepicker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VaultWarningPrefs {

    private static String warningKey = "pref_vault_warning_visible";

    public static boolean isWarningVisible(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lock_mode", Context.MODE_PRIVATE);
        return prefs.getBoolean(warningKey, true);
    }

    public static void hideWarning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lock_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(warningKey, false);
        editor.apply();
    }

}

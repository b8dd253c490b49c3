/*
 * Stores a fallback e-mail address and an on/off switch for sending intruder records in the
 * private "lock_mode" preferences file, through a singleton whose prefs must be set by init before
 * any other call.
 */
package com.lansavik.module.account;

import android.content.Context;
import android.content.SharedPreferences;

public class LockModePrefs {
    private LockModePrefs() {
    }

    public static LockModePrefs getInstance() {
        return SingletonHolder.instance;
    }

    private SharedPreferences prefs;

    void init(Context ctx) {
        prefs = ctx.getSharedPreferences("lock_mode", Context.MODE_PRIVATE);
    }

    public void setSafeEmail(String mail) {
        prefs.edit().putString("safe_email", mail).apply();
    }

    /**
     * Null until an address has been saved.
     */
    public String getSafeEmail() {
        return prefs.getString("safe_email", null);
    }

    public void setSendIntruder(boolean show) {
        prefs.edit().putBoolean("send_intruder", show).apply();
    }

    public boolean isSendIntruder() {
        // False until the switch has been turned on.
        return prefs.getBoolean("send_intruder", false);
    }

    private static class SingletonHolder {
        static final LockModePrefs instance = new LockModePrefs();
    }
}

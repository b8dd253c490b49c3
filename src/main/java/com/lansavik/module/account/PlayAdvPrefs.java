/*
 * Persists a subscribed flag, a subscription mode number and a last-check timestamp in the private
 * "play_adv" preferences file through a singleton; init must run before any accessor.
 */
package com.lansavik.module.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayAdvPrefs {
    private PlayAdvPrefs() {
    }

    public static PlayAdvPrefs getInstance() {
        return PlayAdvPrefs.SingletonHolder.instance;
    }

    private SharedPreferences prefs;

    void init(Context ctx) {
        prefs = ctx.getSharedPreferences("play_adv", Context.MODE_PRIVATE);
    }

    /**
     * Each setter writes one key with apply, so the value is visible to getters at once while the
     * disk write happens later.
     */
    public void setSubscribed(boolean on) {
        prefs.edit().putBoolean("sub", on).apply();
    }

    public boolean isSubscribed() {
        return prefs.getBoolean("sub", false);
    }

    public void setSubMode(int mode) {
        prefs.edit().putInt("sub_mode", mode).apply();
    }

    public void setLastCheckTime(long time) {
        prefs.edit().putLong("last_chk", time).apply();
    }

    /**
     * Returns 0 until a check time has been saved.
     */
    public long getLastCheckTime() {
        return prefs.getLong("last_chk", 0);
    }

    private static class SingletonHolder {
        static final PlayAdvPrefs instance = new PlayAdvPrefs();
    }
}

/*
 * Persists intruder state flags, a send time and the last record string in the private "app_flags"
 * preferences file, behind a singleton created on the first getInstance call. Every accessor uses
 * the prefs field, so init must run first, as PrefsInitializer.initAll does. Writes use apply, so
 * getters see a new value at once while the disk write happens later.
 */
package com.lansavik.module.account;

import android.content.Context;
import android.content.SharedPreferences;

public class AppFlagsPrefs {
    private AppFlagsPrefs() {
    }

    public static AppFlagsPrefs getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null until init runs; any getter or setter called before that throws NullPointerException.
     */
    private SharedPreferences prefs;

    void init(Context ctx) {
        prefs = ctx.getSharedPreferences("app_flags", Context.MODE_PRIVATE);
    }

    public void setIntruderTested(boolean val) {
        prefs.edit().putBoolean("intruder_tested", val).apply();
    }

    public boolean isIntruderTested() {
        return prefs.getBoolean("intruder_tested", false);
    }

    public void setIntruderSending(boolean val) {
        prefs.edit().putBoolean("intruder_sending", val).apply();
    }

    public boolean isIntruderSending() {
        return prefs.getBoolean("intruder_sending", false);
    }

    public void setIntruderSentTime(long val) {
        prefs.edit().putLong("intruder_sent_time", val).apply();
    }

    public long getIntruderSentTime() {
        return prefs.getLong("intruder_sent_time", 0);
    }

    public void setIntruderLastRecord(String val) {
        prefs.edit().putString("intruder_last_record", val).apply();
    }

    /**
     * Null until a record string has been stored.
     */
    public String getIntruderLastRecord() {
        return prefs.getString("intruder_last_record", null);
    }

    private static class SingletonHolder {
        static final AppFlagsPrefs instance = new AppFlagsPrefs();
    }
}

package com.lansavik.module.lockscreen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lansavik.module.lockscreen.service.LockService;
import com.lansavik.modules.lockscreen.LockscreenManager;
import com.lansavik.modules.settings.LockConfig;

/**
 * LockConfig kept in the app's SharedPreferences. Switching the lock screen on starts it through
 * the lock screen module; switching it off stops its service.
 */
public class PrefsLockConfig implements LockConfig {
    static final String PREFS = "lock_config";
    public static final String DEFAULT_STYLE = "default";

    private Context context;
    private final LockscreenManager lockscreenManager;

    public PrefsLockConfig(Context context, LockscreenManager lockscreenManager) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.lockscreenManager = lockscreenManager;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app lock keeps its PIN and lock type in the default preferences. */
    private SharedPreferences appLockPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean initModule(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    @Override
    public void saveString(String path, String value) {
        prefs().edit().putString(path, value).apply();
    }

    @Override
    public void setRecommendEnabled(boolean isEnabled) {
        put("recommend_enabled", isEnabled);
    }

    @Override
    public boolean isRecommendEnabled() {
        return prefs().getBoolean("recommend_enabled", false);
    }

    @Override
    public void setEntryShown(boolean isShown) {
        put("entry_shown", isShown);
    }

    @Override
    public boolean isEntryShown() {
        return prefs().getBoolean("entry_shown", false);
    }

    @Override
    public void setNotified(boolean isNotify) {
        put("notified", isNotify);
    }

    @Override
    public boolean hasNotified() {
        return prefs().getBoolean("notified", false);
    }

    @Override
    public boolean isFirstRun() {
        boolean first = prefs().getBoolean("first_run", true);
        if (first) {
            put("first_run", false);
        }
        return first;
    }

    @Override
    public boolean isLockScreenEnabled() {
        return prefs().getBoolean("lockscreen_enabled", false);
    }

    @Override
    public void setLockScreenEnabled(boolean enabled) {
        put("lockscreen_enabled", enabled);
        if (enabled) {
            lockscreenManager.prepare(context);
            lockscreenManager.start(context);
        } else {
            context.stopService(new Intent(context, LockService.class));
        }
    }

    @Override
    public boolean isEnabled() {
        return isLockScreenEnabled();
    }

    @Override
    public boolean isLockEnabled() {
        return isLockScreenEnabled();
    }

    @Override
    public boolean shouldRelockOnScreenLock() {
        return isLockScreenEnabled();
    }

    @Override
    public boolean isLockScreenNotificationEnabled() {
        return prefs().getBoolean("lockscreen_notification", false);
    }

    @Override
    public void setLockScreenNotificationEnabled(boolean enabled) {
        put("lockscreen_notification", enabled);
    }

    @Override
    public boolean isNotificationAllowed() {
        return prefs().getBoolean("notification_allowed", true);
    }

    @Override
    public void setNotificationAllowed(boolean allowed) {
        put("notification_allowed", allowed);
    }

    @Override
    public boolean isCustomWallpaperEnabled() {
        return prefs().getBoolean("custom_wallpaper", false);
    }

    @Override
    public void setCustomWallpaperEnabled(boolean enabled) {
        put("custom_wallpaper", enabled);
    }

    @Override
    public void setWallpaper(String name, String path) {
        prefs().edit().putString("wallpaper_name", name).putString("wallpaper_path", path).apply();
    }

    @Override
    public String getPassword() {
        // The app lock stores "num_pwd" and compares its first four digits.
        String pwd = appLockPrefs().getString("num_pwd", "");
        return pwd.length() > 4 ? pwd.substring(0, 4) : pwd;
    }

    @Override
    public boolean isPatternLock() {
        return appLockPrefs().getBoolean("gesture_type", true);
    }

    @Override
    public String getDefaultLockStyle() {
        String pkg = getLockStylePackage();
        return TextUtils.isEmpty(pkg) ? DEFAULT_STYLE : pkg;
    }

    @Override
    public String getLockStylePackage() {
        return prefs().getString("lock_style_pkg", "");
    }
}

package com.lansavik.modules.settings;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

/**
 * Lock settings module: string storage, flags for recommend, entry shown and notified, and a
 * first-run check; also the lock screen's switches and style and the app lock's password, as the
 * app lock and the lock screen read them (registered as "configure" and "lock_config").
 */
public interface LockConfig extends ModuleInitializer, Module {

    void saveString(String path, String value);

    void setRecommendEnabled(boolean isEnabled);

    boolean isRecommendEnabled();

    void setEntryShown(boolean isShown);

    boolean isEntryShown();

    void setNotified(boolean isNotify);

    boolean hasNotified();

    boolean isFirstRun();

    /** The lock screen switch; isEnabled and isLockEnabled read the same flag. */
    boolean isLockScreenEnabled();

    void setLockScreenEnabled(boolean enabled);

    boolean isEnabled();

    boolean isLockEnabled();

    /** An app unlock screen closes when the lock screen comes up, if the lock screen is on. */
    boolean shouldRelockOnScreenLock();

    boolean isLockScreenNotificationEnabled();

    void setLockScreenNotificationEnabled(boolean enabled);

    boolean isNotificationAllowed();

    void setNotificationAllowed(boolean allowed);

    boolean isCustomWallpaperEnabled();

    void setCustomWallpaperEnabled(boolean enabled);

    void setWallpaper(String name, String path);

    /** The app lock's PIN and whether it uses a pattern instead. */
    String getPassword();

    boolean isPatternLock();

    /** The theme to install: the style package when one is set, else the built-in style. */
    String getDefaultLockStyle();

    String getLockStylePackage();
}

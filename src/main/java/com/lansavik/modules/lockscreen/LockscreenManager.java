package com.lansavik.modules.lockscreen;

import android.content.Context;

import com.lansavik.baseui.framework.Module;

/**
 * The lock screen module ("lockscreen"): starts its service and shows it.
 */
public interface LockscreenManager extends Module {
    boolean isLocked();

    void setUnlocked(boolean unlocked);

    /** Shows the lock screen now. */
    void lock(Context context);

    /** One-time set-up (image handler for the theme pictures). */
    void prepare(Context context);

    /** Starts the lock service when the lock screen is switched on. */
    void start(Context context);
}

package com.lansavik.module.lockscreen.view;

/**
 * Told when the PIN or pattern on the unlock window was right.
 */
public interface UnlockListener {
    void onUnlock(boolean unlocked);
}

package com.lansavik.module.applock.lock;

/**
 * What a locker may ask its owner (LockManager).
 */
public interface LockCallback {
    boolean isSwitchLocked(String what);
}

package com.lansavik.module.lockscreen.service;

/**
 * What runs once the lock screen is unlocked: onUnlockRequest for an opened notification (or an
 * unlock the service asks for), onClick for a swiped shortcut.
 */
public interface LockServiceListener {
    default void onUnlockRequest() {
    }

    default void onClick() {
    }
}

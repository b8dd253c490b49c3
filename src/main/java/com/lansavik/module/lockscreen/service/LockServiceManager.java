package com.lansavik.module.lockscreen.service;

/**
 * Hands the service's unlock requests (a call, an alarm) to the lock screen's callback.
 */
public class LockServiceManager {
    private static final LockServiceManager INSTANCE = new LockServiceManager();
    private LockServiceListener callback;

    public static LockServiceManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(LockServiceListener callback) {
        this.callback = callback;
    }

    public void requestUnlock() {
        if (callback != null) {
            callback.onUnlockRequest();
        }
    }
}

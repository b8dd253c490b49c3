package com.lansavik.module.lockscreen.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Lets another screen (a call, an alarm) through the lock screen, and locks again after it.
 */
public class UnlockHandler extends Handler {
    static final int MSG_UNLOCK = 1;
    static final int MSG_RELOCK = 2;
    private final LockService service;

    public UnlockHandler(LockService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_UNLOCK) {
            service.forceUnlockKeyguard(false);
        } else if (msg.what == MSG_RELOCK) {
            service.tryLockKeyguard(false);
        }
    }
}

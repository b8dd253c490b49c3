package com.lansavik.module.lockscreen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

/**
 * Shows the lock screen when it is on and no call is going on.
 */
public class LockHandler extends Handler {
    static final int MSG_LOCK = 1;
    private final LockService service;

    public LockHandler(LockService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_LOCK) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        boolean inCall = tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        if (!inCall && service.configManager != null && service.configManager.isLockEnabled()
                && service.lockscreenManager != null) {
            service.lockscreenManager.lock(service);
        }
    }
}

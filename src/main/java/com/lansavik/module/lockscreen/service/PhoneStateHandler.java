package com.lansavik.module.lockscreen.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A ringing or answered call lets the phone's screen through the lock screen; when the call ends
 * the lock screen comes back.
 */
public class PhoneStateHandler extends PhoneStateListener {
    private final LockService service;

    public PhoneStateHandler(LockService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            service.unlockHandler.sendMessage(service.unlockHandler.obtainMessage(UnlockHandler.MSG_RELOCK));
        } else {
            service.unlockHandler.sendMessage(service.unlockHandler.obtainMessage(UnlockHandler.MSG_UNLOCK));
        }
    }
}

package com.lansavik.module.lockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Screen off brings the lock screen up; a ringing alarm lets its own screen through until it is
 * done.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final LockService service;

    public ScreenReceiver(LockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            service.lockHandler.sendEmptyMessage(LockHandler.MSG_LOCK);
        } else if (Arrays.asList(LockService.alarmAlertActions).contains(action)) {
            service.mainHandler.post(service.pendingTask);
        } else if (Arrays.asList(LockService.alarmDoneActions).contains(action)) {
            service.unlockHandler.sendMessage(service.unlockHandler.obtainMessage(UnlockHandler.MSG_RELOCK));
        }
    }
}

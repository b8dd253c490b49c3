package com.lansavik.module.lockcommon.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key, the recent-apps key and the screen going off, on and being unlocked, and
 * tells one listener.
 */
public class LockScreenMonitor {

    /** Each user overrides the callbacks it needs. */
    public interface LockScreenListener {
        default void onHomePressed() {
        }

        default void onHomeLongPressed() {
        }

        default void onRecentAppsPressed() {
        }

        default void onScreenOff() {
        }

        default void onScreenOn() {
        }

        default void onUserPresent() {
        }

        /** Home key: the app is left. */
        default void onLockStarted() {
        }

        /** The device was unlocked. */
        default void onLockStopped() {
        }

        /** Recent-apps key. */
        default void onLockResumed() {
        }
    }

    private final Context context;
    private volatile LockScreenListener listener;
    private BroadcastReceiver receiver;

    public LockScreenMonitor(Context context) {
        this.context = context;
    }

    public void setListener(LockScreenListener listener) {
        this.listener = listener;
    }

    public void registerTo(LockScreenListener listener) {
        setListener(listener);
    }

    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                dispatch(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public synchronized void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
        }
    }

    void dispatch(Intent intent) {
        LockScreenListener l = listener;
        String action = intent.getAction();
        if (l == null || action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    l.onHomePressed();
                    l.onLockStarted();
                } else if ("recentapps".equals(reason)) {
                    l.onRecentAppsPressed();
                    l.onLockResumed();
                } else if ("assist".equals(reason) || "lock".equals(reason)) {
                    l.onHomeLongPressed();
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                l.onScreenOff();
                break;
            case Intent.ACTION_SCREEN_ON:
                l.onScreenOn();
                break;
            case Intent.ACTION_USER_PRESENT:
                l.onUserPresent();
                l.onLockStopped();
                break;
        }
    }
}

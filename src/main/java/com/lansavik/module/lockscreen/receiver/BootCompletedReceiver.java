/*
 * Starts the lockscreen after a broadcast, at most once per process. onReceive keeps the
 * application context and posts BootReceiveTask to a handler; startLockIfReady then injects
 * managers if needed, prepares and starts the lockscreen, and schedules BootDelayedTask 500 ms
 * later.
 */
package com.lansavik.module.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.modules.lockscreen.LockscreenManager;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Static, so a value injected by one receiver instance is seen by later ones.
     */
    @Inject("lockscreen")
    static LockscreenManager lockscreenManager;
    @Inject("configure")
    LockConfig configManager;
    /**
     * Process-wide guard: after the first start, any further call to startLockIfReady does nothing
     * until the process restarts.
     */
    private static boolean registered = false;
    Context context;
    private Handler handler = new Handler();

    final void startLockIfReady() {
        // Injection is retried on every call until the static manager is filled.
        if (lockscreenManager == null) {
            ModuleInjector.inject(this);
        }
        if (lockscreenManager != null && !registered) {
            registered = true;
            lockscreenManager.prepare(context);
            lockscreenManager.start(context);
            handler.postDelayed(new BootDelayedTask(this), 500);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept, since the receiver's own context is only valid during
        // onReceive.
        this.context = context.getApplicationContext();
        handler.post(new BootReceiveTask(this));
    }
}

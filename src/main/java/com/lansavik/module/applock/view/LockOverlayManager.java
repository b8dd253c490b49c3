/*
 * Keeps a single full-screen window over other apps for the item currently being locked. The lock
 * engine calls showLockView to build or replace that window. It is removed when Home is pressed,
 * when one of two broadcasts arrives, or when a background poll finds the item no longer needs it.
 * lockItemName, viewShown and floatView are shared by the main thread, the receiver and the
 * polling thread, and each change to them happens while holding lockObject. screenLocked is set
 * before a hide and decides how that hide behaves.
 */
package com.lansavik.module.applock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.lockcommon.monitor.LockScreenMonitor;
import com.lansavik.modules.settings.LockConfig;

/**
 * Lock overlay manager
 */
public class LockOverlayManager implements LockScreenMonitor.LockScreenListener {

    private static Integer sLock = new Integer(0);

    private static volatile LockOverlayManager sInstance;

    /**
     * Filled by ModuleInjector.inject in the constructor; only the lock-screen broadcast branch
     * reads it, and it checks for null first.
     */
    @Inject("configure")
    private LockConfig lockConfig;

    private Context appContext;
    private Handler mainHandler;
    WindowManager windowManager;

    private LockScreenMonitor homeKeyWatcher;

    /**
     * Name of the item whose window is shown, with empty meaning none; it is matched against
     * incoming bundles and passed to LockManager for events and switch-lock checks.
     */
    private String lockItemName = "";

    /**
     * When true at hide time, the 600 ms delay is skipped and event code 0 is sent instead of 3; a
     * new show and the finish broadcast clear it.
     */
    private boolean screenLocked = false;

    private boolean viewShown = false;

    private boolean destroyed = false;

    /**
     * Guards lockItemName, viewShown and floatView across the main thread, the receiver and the
     * polling thread.
     */
    private Integer lockObject = new Integer(0);

    /**
     * Creates the instance on the first call, using double-checked locking on sLock with a
     * volatile field; later calls ignore their context and return the same object.
     */
    public static LockOverlayManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new LockOverlayManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Injection runs first so lockConfig is ready before the receiver can fire; the receiver is
     * registered on the passed context, while other services come from the application context.
     */
    private LockOverlayManager(Context context) {
        ModuleInjector.inject(this);
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        mainHandler = new Handler(appContext.getMainLooper());
        homeKeyWatcher = new LockScreenMonitor(appContext);
        homeKeyWatcher.registerTo(this);
        homeKeyWatcher.start();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lock.finish_activity");
        filter.addAction("com.lansavik.modules.lockscreen.LOCK_SCREEN");
        context.registerReceiver(stateReceiver, filter);
        // Polling gets its own thread so its 500 ms sleeps never block the caller.
        new Thread() {
            @Override
            public void run() {
                watchLockState();
            }
        }.start();
    }

    /**
     * Show the lock view
     *
     * @param item bundle holding the item name
     */
    public void showLockView(final Bundle item) {
        // The lock engine calls this from its own thread; views are built on the main thread.
        if (Looper.myLooper() != appContext.getMainLooper()) {
            mainHandler.post(new Runnable() {
                public void run() {
                    showLockView(item);
                }
            });
            return;
        }
        // If a different item is already shown, it is replaced: event 3 goes out for the old name,
        // its window is removed, the home monitor is restarted and viewShown is cleared. Example:
        // with "A" shown, a bundle naming "B" removes A's window and builds a new one for B.
        synchronized (lockObject) {
            LockManager lockManager = LockManager.getExistingInstance();
            String value = item.getString("lock_item_name");
            if (!TextUtils.isEmpty(lockItemName)) {
                // A bundle naming the item already shown changes nothing.
                if (lockItemName.equals(value)) return;
                if (lockManager != null) {
                    lockManager.dispatchEventForApp(3, lockItemName);
                }
                if (floatView != null) {
                    try {
                        windowManager.removeView(floatView);
                    } catch (Exception ex) {
                        Logger.getInstance().verbose(ex.getMessage());
                    }
                    floatView = null;
                    homeKeyWatcher.stop();
                    homeKeyWatcher.start();
                }
                viewShown = false;
            }
            lockItemName = value;
            if (!viewShown) {
                viewShown = true;
                // Reset so this window's later hide waits and reports code 3 unless a screen lock
                // is signalled first.
                screenLocked = false;
                floatView = new LockFloatView(appContext, this, item);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.format = PixelFormat.RGBA_8888;
                // Defaults to a system-alert window, raised to TYPE_SYSTEM_ERROR for items that
                // LockManager reports as switch-locked.
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (lockManager != null && lockManager.isSwitchLocked(lockItemName)) {
                    lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                // The systemUiVisibility field exists only from API 11, which is the first level
                // to pass this check.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                lp.x = 0;
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // A failed add is only logged, and the method continues with viewShown already
                // true.
                try {
                    windowManager.addView(floatView, lp);
                } catch (Exception ex) {
                    Logger.getInstance().verbose(ex.getMessage());
                }
                Logger.getInstance().error("myth" + floatView.getLayoutParams().width + ":"
                        + floatView.getMeasuredWidth());
                floatView.setFocusable(true);
            }
        }
    }

    /**
     * Hides the window unless the item is switch-locked; when LockManager has no existing
     * instance, nothing is hidden.
     */
    @Override
    public void onHomePressed() {
        Logger.getInstance().verbose("onHomePressed");
        LockManager lockManager = LockManager.getExistingInstance();
        if (lockManager != null && !lockManager.isSwitchLocked(lockItemName)) {
            hideLockView();
        }
    }

    @Override
    public void onHomeLongPressed() {

    }

    /**
     * Hide the lock view
     */
    public void hideLockView() {

        // The instance is read before taking lockObject; if it is null, the window is still
        // removed but no event is sent.
        LockManager lockManager = LockManager.getExistingInstance();

        synchronized (lockObject) {
            // When no window is shown, the call does nothing, so repeated hides from several
            // sources are harmless.
            if (viewShown) {
                viewShown = false;
                if (!screenLocked) {
                    try {
                        // The 600 ms wait happens while lockObject is held, so shows and polls
                        // wait behind it.
                        Thread.sleep(600);
                    } catch (Exception ex) {

                    }
                }
                try {
                    if (null != floatView) {
                        windowManager.removeView(floatView);
                    }
                } catch (Exception ex) {
                    Logger.getInstance().verbose(ex.getMessage());
                }
                floatView = null;
                if (lockManager != null) {
                    // Uses the screenLocked value at this moment: 0 after a screen lock signal,
                    // otherwise 3.
                    lockManager.dispatchEventForApp(screenLocked ? 0 : 3, lockItemName);
                }
                lockItemName = "";
            }
        }
    }

    /**
     * Set screen locked
     */
    public void setScreenLocked() {
        // Has no effect until the next hide, where it skips the delay and selects code 0.
        screenLocked = true;
    }

    /**
     * Window attached for lockItemName; null when no window is attached.
     */
    LockFloatView floatView;

    private void watchLockState() {
        // Uses getInstance, unlike the other methods, so a LockManager is always available to the
        // loop.
        LockManager lockManager = LockManager.getInstance(appContext);
        // Checks the shown item every 500 ms and hides the view when needed
        while (!destroyed) {
            boolean shouldHide = false;
            // The decision is made under the lock, but hideLockView is called after releasing it.
            // Example: while "A" is shown and anyPrevious("A") returns false, the window goes
            // within about 500 ms.
            synchronized (lockObject) {
                if (viewShown) {
                    if (!TextUtils.isEmpty(lockItemName)) {
                        if (!lockManager.anyPrevious(lockItemName)) {
                            shouldHide = true;
                        }
                    }
                }
            }
            if (shouldHide) {
                hideLockView();
            }

            try {
                Thread.sleep(500);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * A null or empty action is ignored. The finish action hides with the delay and code 3. The
     * lock-screen action acts only when the config enables locking, and then hides without delay
     * and with code 0.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "lock.finish_activity": {
                        screenLocked = false;
                        hideLockView();
                        break;
                    }

                    case "com.lansavik.modules.lockscreen.LOCK_SCREEN": {
                        if (null != lockConfig && lockConfig.isLockEnabled()) {
                            screenLocked = true;
                            hideLockView();
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onRecentAppsPressed() {

    }

}

/*
 * Service that swaps the system keyguard for the app's own lockscreen. While locking is enabled it
 * holds a KeyguardLock that keeps the system keyguard disabled, and releases it on destroy, on a
 * SIM lock, or on a request. It watches screen, user-present, close-dialog and clock-alarm
 * broadcasts plus call state, and lock and unlock requests flow through forceUnlockKeyguard and
 * tryLockKeyguard. Those two share the flags pendingLock, unlockRequested and unlockByUser under
 * the unlockLock monitor. Lock styles load in a background task, and a new load cancels any
 * unfinished one.
 */
package com.lansavik.module.lockscreen.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.permission.PermissionChecker;
import com.lansavik.module.lockscreen.task.LockStyleLoadTask;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.modules.lockscreen.LockscreenConstants;
import com.lansavik.modules.lockscreen.LockscreenManager;

import java.io.File;

public class LockService extends Service {

    /**
     * Alarm-start actions of several clock apps, added to the screen receiver's filter.
     */
    public static final String[] alarmAlertActions = {
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.worldclock.ALARM_ALERT",
            "zte.com.cn.alarmclock.ALARM_ALERT",
            "com.lenovomobile.deskclock.ALARM_ALERT",
            "com.lenovo.deskclock.ALARM_ALERT",
            "com.oppo.alarmclock.alarmclock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.ALARM_ALERT",
            "com.lge.clock.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT"
    };

    /**
     * Alarm-end actions, including snooze and kill variants, added to the same filter.
     */
    public static final String[] alarmDoneActions = {
            "com.android.deskclock.ALARM_DONE",
            "com.android.alarmclock.ALARM_DONE",
            "com.android.alarmclock.alarm_snooze",
            "com.android.alarmclock.alarm_killed",
            "alarm_snooze",
            "alarm_killed",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE",
            "com.htc.android.worldclock.ALARM_DONE",
            "com.htc.worldclock.ALARM_DONE",
            "zte.com.cn.alarmclock.ALARM_DONE",
            "com.lenovomobile.deskclock.ALARM_DONE",
            "com.lenovo.deskclock.ALARM_DONE",
            "com.oppo.alarmclock.alarmclock.ALARM_DONE",
            "com.oppo.alarmclock.alarmclock.cancel_snooze",
            "com.motorola.blur.alarmclock.ALARM_DONE",
            "com.lge.clock.ALARM_DONE",
            "com.sonyericsson.alarm.ALARM_DONE"
    };

    @Inject("configure")
    LockConfig configManager;
    LockStyleHelper lockStyleHelper;
    private KeyguardManager.KeyguardLock keyguardLock;
    private TelephonyManager telephonyManager;
    private KeyguardManager keyguardManager;
    @Inject("lockscreen")
    LockscreenManager lockscreenManager;

    BroadcastReceiver screenReceiver;
    private BackgroundTask loadTask;

    long retryDelay = 100;
    boolean running;
    /**
     * Bound to the main looper, whereas the Handlers below use the looper of the thread that
     * constructs the service.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These four Handlers serve as monitor objects in the synchronized blocks below; nothing is
     * posted to them here.
     */
    private Handler keyguardDisableLock = new Handler();
    private Handler keyguardReenableLock = new Handler();
    private Handler receiverLock = new Handler();
    Handler unlockLock = new Handler();

    /**
     * Set when an unlock broadcast is sent, so the next eligible tryLockKeyguard relocks.
     */
    private boolean pendingLock = false;
    private boolean unlockRequested = false;
    boolean unlockByUser = false;
    boolean unlockSent = false;

    // a request with extra_enable_keyguard re-enables the keyguard only once
    private boolean reenableOnce = true;

    /**
     * Registered for call-state changes in registerScreenReceiver and removed in
     * unregisterScreenReceiver.
     */
    PhoneStateListener phoneStateListener = new PhoneStateHandler(this);

    private void loadLockStyle(String stylePackage) {
        // An unfinished earlier load is cancelled with interruption, so only the newest style
        // request completes.
        if (loadTask != null && loadTask.getStatus() != BackgroundTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LockStyleLoadTask(this, stylePackage);
        loadTask.execute2();
    }

    private void loadLockStyleForced(String stylePackage, boolean forced) {
        if (loadTask != null && loadTask.getStatus() != BackgroundTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        LockStyleLoadTask task = new LockStyleLoadTask(this, stylePackage);
        task.setForced(forced);
        loadTask = task;
        loadTask.execute2();
    }

    private void loadConfiguredLockStyle(boolean fromAssets) {
        String stylePackage = configManager.getDefaultLockStyle();
        Logger.get().info(stylePackage);
        // The caller's flag becomes the task's forced setting.
        loadLockStyleForced(stylePackage, fromAssets);
    }


    /**
     * Worked trace: forceUnlockKeyguard(false) sets unlockRequested; if the lockscreen is locked,
     * it marks unlockSent, tells the manager it is unlocked, sets pendingLock and broadcasts
     * ACTION_UNLOCK locally. With byUser true, the broadcast still goes out, but setUnlocked runs
     * only if an earlier non-user call left unlockRequested true. Nothing happens beyond the flag
     * change when the manager is absent or not locked.
     */
    final void forceUnlockKeyguard(boolean byUser) {
        synchronized (unlockLock) {
            Logger.get().debug("in forceUnLockKeyguard ");
            if (byUser) {
                unlockByUser = true;
            } else {
                unlockRequested = true;
            }
            if (lockscreenManager != null && lockscreenManager.isLocked()) {
                Logger.get().debug("forceUnLockKeyguard unlock");
                if (unlockRequested) {
                    unlockSent = true;
                    lockscreenManager.setUnlocked(true);
                }
                pendingLock = true;
                LocalBroadcastManager.getInstance(this).
                        sendBroadcast(new Intent("com.lansavik.module.lockscreen.ACTION_UNLOCK"));
            }
        }
    }

    /**
     * Each caller clears only its own flag, and a user unlock blocks relocking. Example: after
     * forceUnlockKeyguard(true), tryLockKeyguard(false) returns early and pendingLock stays true
     * until tryLockKeyguard(true) clears unlockByUser.
     */
    final void tryLockKeyguard(boolean byUser) {
        synchronized (unlockLock) {
            Logger.get().debug("in tryLockKeyguard");
            if (byUser) {
                unlockByUser = false;
            } else {
                unlockRequested = false;
            }
            if (unlockByUser) {
                return;
            }

            if (pendingLock) {
                Logger.get().debug("tryLockKeyguard lock");
                pendingLock = false;
                // Relocking also needs locking enabled in config; otherwise pendingLock is still
                // consumed.
                if (configManager != null && configManager.isLockEnabled() && lockscreenManager != null) {
                    lockscreenManager.lock(this);
                }
            }
        }
    }

    /**
     * The SIM path releases the keyguard lock only on its first call in this service's life; later
     * SIM calls do nothing even if a new lock is held. The non-SIM path releases any held lock.
     * Exceptions are swallowed, leaving keyguardLock as it was.
     */
    final void reenableKeyguard(boolean simLock) {
        synchronized (keyguardReenableLock) {
            try {
                if (keyguardLock != null) {
                    if (simLock) {
                        if (reenableOnce) {
                            reenableOnce = false;
                            keyguardLock.reenableKeyguard();
                            keyguardLock = null;
                        }
                    } else {
                        keyguardLock.reenableKeyguard();
                        keyguardLock = null;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private boolean isStyleVersionOld() {
        // A missing key reads as 0, so an install that never saved a version counts as old; after
        // saveStyleVersion writes 1 it no longer does.
        if (1 > PreferenceManager.getDefaultSharedPreferences(this).getInt("STYLE_VERSION", 0)) {
            return true;
        }
        return false;
    }

    private void saveStyleVersion() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("STYLE_VERSION", 1).apply();
    }

    private boolean isScreenElementsMissing() {
        // The configured style counts as absent when this screen-elements file is not under the
        // files directory.
        String path = getFilesDir().getAbsolutePath() + LockscreenConstants.BASE_DIR
                + "config/screen_elements.xml";
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.get().debug("onCreate");
        ModuleInjector.inject(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Without overlay permission this calls stopSelf, but the rest of onCreate still runs.
        checkPermission();
        lockStyleHelper = LockStyleHelper.create(this);
        registerScreenReceiver();
        if (null != configManager && configManager.isLockEnabled()) {
            disableKeyguard();
        }
        // The configured style is reloaded when its file is missing or the stored version is old.
        // Forcing applies when no lock-style package is configured, since TextUtils.isEmpty is
        // true for null or empty.
        if (isScreenElementsMissing() || isStyleVersionOld()) {
            loadConfiguredLockStyle(TextUtils.isEmpty(configManager.getLockStylePackage()));
            saveStyleVersion();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.get().debug("onDestroy");
        unregisterScreenReceiver();
        // The non-SIM path is used so any held keyguard lock is released regardless of
        // reenableOnce.
        reenableKeyguard(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // -1 means the extra is absent. Values 0 or above end the request: 1
                    // re-enables through the SIM path, while 0 or 2 do nothing. A value such as -2
                    // skips both branches and falls through to the action check without reading
                    // the SIM extra.
                    int extra = extras.getInt("extra_enable_keyguard", -1);
                    if (extra != -1) {
                        if (extra > -1) {
                            if (extra == 1) {
                                reenableKeyguard(true);
                            }
                            return START_STICKY;
                        }
                    } else {
                        // Read only when the keyguard extra is absent; any value but -1 triggers
                        // the check, and the keyguard comes back only when the SIM needs a PIN, a
                        // PUK or a network unlock.
                        int simLock = extras.getInt("com.lansavik.module.lockscreen.extra_sim_lock", -1);
                        if (simLock != -1) {
                            if (isSimLocked()) {
                                reenableKeyguard(false);
                            }
                            return START_STICKY;
                        }
                    }
                }
            } catch (Exception e) {

            }

            if (action != null && action.equals("com.lansavik.module.lockscreen.ACTION_LOAD_LOCK_PACKAGE")) {
                String pkgName = intent.getStringExtra("extra_lock_style_pkg");
                Logger.get().info(pkgName);
                loadLockStyle(pkgName);
            }
        }
        // Sticky, so the system may recreate the service after killing it, passing a null intent
        // that the check above handles.
        return START_STICKY;
    }

    final void disableKeyguard() {
        synchronized (keyguardDisableLock) {
            try {
                // Any held lock is released first, so at most one KeyguardLock is kept in this
                // field.
                if (keyguardLock != null) {
                    keyguardLock.reenableKeyguard();
                    keyguardLock = null;
                }
                keyguardLock = keyguardManager
                        .newKeyguardLock(getClass().toString());
                keyguardLock.disableKeyguard();
            } catch (Exception e) {

            }
        }
    }

    private boolean isSimLocked() {
        // Without a telephony service the state is treated as unknown, which reports not locked.
        final int simState = telephonyManager != null
                ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        if (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
            return true;
        }
        return false;
    }

    public void registerScreenReceiver() {
        // Unregistering first keeps repeated calls from leaving a second receiver registered.
        unregisterScreenReceiver();
        synchronized (receiverLock) {
            IntentFilter finter = new IntentFilter();
            finter.addAction(Intent.ACTION_SCREEN_ON);
            finter.addAction(Intent.ACTION_SCREEN_OFF);
            finter.addAction(Intent.ACTION_USER_PRESENT);
            finter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            for (int i = 0; i < alarmAlertActions.length; i++) {
                finter.addAction(alarmAlertActions[i]);
            }
            for (int i = 0; i < alarmDoneActions.length; i++) {
                finter.addAction(alarmDoneActions[i]);
            }
            // Highest priority so this receiver is offered these broadcasts ahead of
            // lower-priority receivers.
            finter.setPriority(Integer.MAX_VALUE);
            screenReceiver = new ScreenReceiver(this);
            registerReceiver(screenReceiver, finter);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void unregisterScreenReceiver() {
        synchronized (receiverLock) {
            try {
                if (screenReceiver != null) {
                    unregisterReceiver(screenReceiver);
                }
            } catch (Exception e) {

            } finally {
                // Cleared in finally, so the field is null even when unregistering threw.
                screenReceiver = null;
            }
            // Call-state listening is removed on its own, so a failure here does not depend on the
            // receiver step.
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {

            }
        }
    }

    boolean checkPermission() {
        Logger.get().debug("tryPermission");
        // Returns whether overlays can be drawn, after stopping the service when they cannot.
        boolean haveAlertWindow = PermissionChecker.canDrawOverlays(this);
        if (!haveAlertWindow) {
            Logger.get().debug("!haveAlertWindow");
            stopSelf();
        }
        return haveAlertWindow;
    }


    /**
     * These are created with this service when it is constructed, so they exist before onCreate
     * runs.
     */
    Runnable pendingTask = new UnlockTask(this);

    Handler unlockHandler = new UnlockHandler(this);

    Handler lockHandler = new LockHandler(this);

}

package com.lansavik.module.applock.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.lansavik.module.applock.callbacks.Verifier;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.setting.AppEntry;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;

/**
 * Base of the lockers LockManager drives. LockManager calls start/stop/pause/resume and the query
 * and event methods; AppLockController overrides the first name of each hook, SwitchLock the
 * second (its default here), so each hook reaches the one its locker has.
 */
public abstract class LockBase {

    /** Delay after leaving an app, in ms, by delay type (see reloadSettings). */
    private static final long[] DELAYS = {0, 0, 30000, 60000, 180000, 300000};

    private final Context context;
    private final LockCallback callback;
    private final Handler handler;
    private volatile int lockType;
    private volatile int delayType;
    private int counter = 0;
    private volatile boolean blockingInterrupted = false;

    public LockBase(Context context, LockCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
        reloadSettings();
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    // ---- driven by LockManager ----

    public void start() {
        refreshLockedApps();
        startWatching();
    }

    public void stop() {
        stopWatching();
    }

    /** HookService calls this right after start: lockers register their receivers. */
    public void pause() {
        onPaused();
    }

    /** HookService calls this before stop: lockers unregister their receivers. */
    public void resume() {
        onResumed();
    }

    public void onIntent(Intent intent) {
        dispatchIntent(intent);
    }

    public abstract void onCommand(int cmd, String[] what);

    public int getLockedCount() {
        return countLocked();
    }

    public boolean isLockActive(String who) {
        return isLocked(who);
    }

    public boolean isCurrentTop(String who) {
        return isCurrentPackage(who);
    }

    public boolean isPreviousTop(String who) {
        return isCurrentLocked(who);
    }

    public void onEvent(int event, String who) {
        applyState(event, who);
    }

    public void updateLockStates() {
        updateStates();
    }

    public abstract void refreshLockedApps();

    public void startWatching() {
        startMonitor();
    }

    public void stopWatching() {
        stopMonitor();
    }

    public void onPaused() {
        startReceiver();
    }

    public void onResumed() {
        stopReceiver();
    }

    // ---- SwitchLock's names for the same hooks ----

    public void dispatchIntent(Intent intent) {
    }

    public int countLocked() {
        return 0;
    }

    public boolean isLocked(String who) {
        return false;
    }

    public boolean isCurrentPackage(String who) {
        return false;
    }

    public boolean isCurrentLocked(String who) {
        return false;
    }

    public void applyState(int event, String who) {
    }

    public void updateStates() {
    }

    public void startMonitor() {
    }

    public void stopMonitor() {
    }

    public void startReceiver() {
    }

    public void stopReceiver() {
    }

    // ---- settings ----

    /**
     * Lock type from "lock_after_screen": 1 relock all at screen-off, -1 not. Delay type from the
     * "lock_mode" key: lock.after_exit 1 (relock on leaving), _half 2, _1 3, _3 4, _5 5, _none 0.
     */
    public void reloadSettings() {
        LockPreferences prefs = LockPreferences.getInstance(context);
        lockType = prefs.isLockAfterScreen() ? 1 : -1;
        delayType = delayTypeOf(prefs.getLockMode());
    }

    static int delayTypeOf(String mode) {
        if (mode == null) {
            return 0;
        }
        switch (mode) {
            case "lock.after_exit":
                return 1;
            case "lock.after_exit_half":
                return 2;
            case "lock.after_exit_1":
                return 3;
            case "lock.after_exit_3":
                return 4;
            case "lock.after_exit_5":
                return 5;
            default:
                return 0;
        }
    }

    public int getLockType() {
        return lockType;
    }

    public int getDelayType() {
        return delayType;
    }

    /** Time at which an app left now locks again. */
    public long getTriggerTime() {
        return System.currentTimeMillis() + DELAYS[delayType];
    }

    public int getIntruderMode() {
        return getLockType();
    }

    public int getLockMode() {
        return getDelayType();
    }

    public long getLockTime() {
        return getTriggerTime();
    }

    public boolean keepCurrentOnScreenOff() {
        return false;
    }

    public boolean isInCall() {
        return callback != null && callback.isSwitchLocked("call");
    }

    public String getSelfPackage() {
        return context.getPackageName();
    }

    /** Watching starts once a password is set. */
    public boolean isReady() {
        return AppLockManager.getInstance().isLockConfigured(context);
    }

    /** Package never offered for locking when it is installed: this app itself. */
    public String currentPackage() {
        return getSelfPackage();
    }

    public LockedAppStore getLockedAppStore() {
        return new LockedAppStore(context);
    }

    /** The locked names in the app-lock database. */
    public static class LockedAppStore {
        private final Context context;

        LockedAppStore(Context context) {
            this.context = context;
        }

        public boolean contains(String pkg) {
            return AppLockDatabase.getPackageNames(context).contains(pkg);
        }

        public void remove(String pkg) {
            AppLockDatabase.removeApp(context, pkg);
        }
    }

    // ---- lock screen ----

    /**
     * Shows the unlock screen for a package (or a switch entry). Each request gets a rising index,
     * which the unlock screen hands back to AppLockManager.advanceIfCrossed; the verifier is told
     * when the screen is left or replaced, which ends a blocking wait.
     */
    public void showLockScreen(String pkg, AppEntry entry) {
        int index;
        synchronized (this) {
            index = ++counter;
        }
        Verifier verifier = new Verifier() {
            @Override
            public boolean verify(int action, String password) {
                return true;
            }

            @Override
            public boolean isVerified() {
                blockingInterrupted = true;
                return true;
            }
        };
        if (entry == null) {
            AppLockManager.getInstance().lockApp(context, verifier, pkg, index);
        } else {
            AppLockManager.getInstance().lockAppWithSetting(context, verifier, entry, index);
        }
    }

    public boolean isBlockingMode() {
        return true;
    }

    public void beginBlocking() {
        blockingInterrupted = false;
    }

    public void endBlocking() {
    }

    public boolean isBlockingInterrupted() {
        return blockingInterrupted;
    }

    public boolean shouldWaitUnlock() {
        return isBlockingMode();
    }

    public void startWaiting() {
        beginBlocking();
    }

    public void stopWaiting() {
        endBlocking();
    }

    public boolean isWaitInterrupted() {
        return isBlockingInterrupted();
    }
}

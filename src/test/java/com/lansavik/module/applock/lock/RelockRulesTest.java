package com.lansavik.module.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app lock's relock rule after an unlocked app is left, per lock mode (LockTimeSettingActivityX's choices). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelockRulesTest {
    private static final String PKG = "com.example.locked";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void leftAppRelocksWhenItsModeSays() throws Exception {
        AppLockManager.getInstance().setNumPassword(app, "1234");
        AppLockManager.getInstance().setVerified(true);
        AppLockDatabase.addApp(app, PKG);
        LockPreferences.getInstance(app).setLockAfterScreen(true); // kept for the process: an unlocked app starts locked
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        assertEquals(true, relockedOnReturn("lock.after_exit", 0));
        assertEquals(false, relockedOnReturn("lock.after_exit_1", 0));
        assertEquals(false, relockedOnReturn("lock.after_exit_none", 1000));
        java.lang.reflect.Field f = LockBase.class.getDeclaredField("DELAYS");
        f.setAccessible(true);
        long[] delays = (long[]) f.get(null);
        delays[3] = 300; // the one-minute wait shortened: after it the app locks again
        assertEquals(true, relockedOnReturn("lock.after_exit_1", 800));
        delays[3] = 60000;
        // left under the one-minute wait, which is shortened while away: the stored relock time
        // lies beyond the new one, so the app locks again at once
        assertEquals(true, relockedOnReturn("lock.after_exit_1", 0, () -> delays[3] = 300));
        delays[3] = 60000;
        // the wait of each timed mode, counted from leaving the app
        LockBase appLock = new AppLockController(app, LockManager.instance);
        String[] modes = {"lock.after_exit_1", "lock.after_exit_3"};
        long[] waits = {60000, 180000};
        for (int i = 0; i < modes.length; i++) {
            LockPreferences.getInstance(app).putPreference("lock_mode", modes[i]);
            appLock.reloadSettings();
            assertEquals(waits[i], appLock.getTriggerTime() - System.currentTimeMillis(), 50);
        }
        LockManager.instance.onStop();
    }

    /** A switch taken off the lock list is no longer locked, also when it was the last thing locked. */
    @Test
    public void lastSwitchTakenOffIsUnlocked() {
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        AppLockDatabase.removeApp(app, PKG);
        AppLockDatabase.addApp(app, "lock_switcher.wifi");
        SwitchLock lock = new SwitchLock(app, null);
        lock.refreshLockedApps();
        assertTrue(lock.isLocked("wifi"));
        AppLockDatabase.removeApp(app, "lock_switcher.wifi");
        lock.refreshLockedApps();
        assertFalse(lock.isLocked("wifi"));
    }

    /** Opens the locked app, unlocks it, leaves it for a while and comes back. */
    private boolean relockedOnReturn(String mode, long awayMillis) throws Exception {
        return relockedOnReturn(mode, awayMillis, () -> { });
    }

    private boolean relockedOnReturn(String mode, long awayMillis, Runnable whileAway) throws Exception {
        LockPreferences.getInstance(app).putPreference("lock_mode", mode);
        if (LockManager.instance != null) LockManager.instance.onStop(); // an earlier engine would take the events
        LockManager.instance = null;
        LockManager locks = LockManager.getInstance(app);
        locks.onStart();
        front(locks, PKG);
        assertTrue(locks.anyLockedEntry(PKG));
        locks.dispatchEventForApp(0, PKG); // what the unlock window reports on the right password
        front(locks, "com.example.other");
        Thread.sleep(awayMillis);
        whileAway.run();
        front(locks, PKG);
        return locks.anyLockedEntry(PKG);
    }

    /** The accessibility service hands the package in front to the engine, which polls every 100 ms. */
    private static void front(LockManager locks, String pkg) throws InterruptedException {
        for (int i = 0; i < 50 && !locks.anyPrevious(pkg); i++) {
            AppLockManager.getInstance().setPendingValue(pkg);
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }
}

package com.lansavik.module.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.accessibility.AccessibilityEvent;


import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A locked app reported by the accessibility service gets the lock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockJobTest {
    @Test
    public void lockedAppInFrontGetsTheLockScreen() throws Exception {
        LockManager.instance = null; // a lock manager from an earlier test holds that test's context
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.lansavik.module.account.PrefsInitializer.initAll(app); // as MyApplication does
        AppLockManager.getInstance().setNumPassword(app, "1234");
        AppLockDatabase.addApp(app, "com.example.locked");
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        CommonAccessibilityService a11y = Robolectric.setupService(CommonAccessibilityService.class);
        AppLockManager.getInstance().setVerified(true);
        Robolectric.setupService(HookService.class);
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName("com.example.locked");
        for (int i = 0; i < 50 && !"com.example.locked".equals(UnlockWindow.currentPackageName); i++) {
            a11y.onAccessibilityEvent(e);
            Thread.sleep(100);
        }
        assertEquals("com.example.locked", UnlockWindow.currentPackageName);
        LockManager.instance.onStop(); // no engine thread left taking later tests' events
    }
}

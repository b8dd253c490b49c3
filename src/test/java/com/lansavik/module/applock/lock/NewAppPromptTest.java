package com.lansavik.module.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.ui.activity.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** A newly installed app is offered for locking; after boot the lock service runs again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewAppPromptTest {
    @Test
    public void installedAppIsOfferedAndLockNowLocksIt() throws Exception {
        LockManager.instance = null; // a lock manager from an earlier test holds that test's context
        Application app = RuntimeEnvironment.getApplication();
        com.lansavik.module.account.PrefsInitializer.initAll(app); // as MyApplication does
        AppLockManager.getInstance().setNumPassword(app, "1234");
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        Robolectric.setupService(HookService.class);
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.bank";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(info);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.bank")));
        Intent ask = null;
        // The lock engine handles the broadcast on its own thread.
        for (int i = 0; i < 30 && ask == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            ask = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // The main screen is closed: no app list that an earlier test left on the bus hears the install.
        Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((java.util.Map<?, ?>) handlers.get(com.lansavik.general.helper.BusHelper.getBus())).remove(com.lansavik.module.applock.lockutil.AppChangeEvents.PackageInstalledEvent.class);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(AppLockDatabase.getPackageNames(app).contains("org.example.bank"));
        assertTrue(LockManager.instance.isAppLocked("org.example.bank")); // at once, with no main screen open
        LockManager.instance.onStop(); // no engine thread left taking later tests' events
    }

    @Test
    public void bootStartsTheLockServiceWithItsNotification() {
        LockManager.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        com.lansavik.module.account.PrefsInitializer.initAll(app); // as MyApplication does
        ModuleInjector.registerTo(new AppLockRegistrar());
        new com.lansavik.module.applock.receiver.BootBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HookService.class.getName(), started.getComponent().getClassName());
        HookService service = Robolectric.buildService(HookService.class, started).create().get();
        android.app.Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.lock_service_running),
                shadowOf(ongoing).getContentText().toString());
        LockManager.instance.onStop();
    }
}

package com.lansavik.module.lockscreen;

import android.app.Application;
import android.content.Intent;



import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;
import com.lansavik.module.lockscreen.receiver.BootCompletedReceiver;
import com.lansavik.module.lockscreen.service.LockService;
import com.lansavik.module.lockscreen.service.LockStyleHelper;
import com.lansavik.modules.settings.LockConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenJobsTest {
    private Application app;
    private LockConfig config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleInjector.registerTo(new LockscreenRegistrar(app));
        config = ModuleInjector.getModule("configure", LockConfig.class);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The settings switch starts LockService, whose first start installs the default theme; screen off brings up LockScreenActivity. */
    @Test
    public void switchOnStartsServiceAndScreenOffShowsLockScreen() throws Exception {
        config.setLockScreenEnabled(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());

        File elements = LockStyleHelper.create(app).getElementsFile();
        assertFalse(elements.getParentFile().exists());
        Robolectric.buildService(LockService.class).create();
        for (int i = 0; i < 200 && !elements.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(elements.exists());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** After boot the service starts when the lock screen is on, not when it is off. */
    @Test
    public void bootStartsServiceOnlyWhenOn() throws Exception {
        config.setLockScreenEnabled(false);
        boot();
        assertNull(shadowOf(app).getNextStartedService());

        config.setLockScreenEnabled(true);
        shadowOf(app).clearStartedServices();
        boot();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void boot() throws Exception {
        // One boot per process: reset the receiver's once-per-process state between the two boots.
        for (String name : new String[]{"registered", "lockscreenManager"}) {
            Field f = BootCompletedReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("registered") ? (Object) false : null);
        }
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }
}

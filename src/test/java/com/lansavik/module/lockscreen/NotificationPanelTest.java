package com.lansavik.module.lockscreen;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;
import com.lansavik.module.lockscreen.notification.NotificationServiceForJBMR2;
import com.lansavik.onelocker.AppStartChainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A notification posted through the listener shows in the lock screen's panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationPanelTest {
    @Test
    public void postedNotificationShowsInThePanel() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleInjector.registerTo(new LockscreenRegistrar(app));
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ServiceController<NotificationServiceForJBMR2> service = Robolectric.buildService(NotificationServiceForJBMR2.class).create();
        service.get().onBind(new Intent());
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Anna").setContentText("See you at six").build();
        service.get().onNotificationPosted(new StatusBarNotification("org.example.chat", "org.example.chat", 7, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        for (int i = 0; i < 20 && !AppStartChainTest.texts(activity.getWindow().getDecorView()).contains("See you at six"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(AppStartChainTest.texts(activity.getWindow().getDecorView()), AppStartChainTest.texts(activity.getWindow().getDecorView()).contains("See you at six"));
    }
}

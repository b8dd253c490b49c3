/*
 * Listens for status-bar notifications and routes them to lockscreen work. onCreate fills the
 * injected managers and creates the handler, which Android runs before onBind, so onBind and every
 * callback can post to it. Each posted or removed notification becomes a task posted to that
 * handler, so its handling runs after the callback returns and in arrival order. The static
 * instance is set while the listener is bound and cleared on unbind.
 */
package com.lansavik.module.lockscreen.notification;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.api.AppLockManager;
import com.lansavik.modules.lockscreen.LockscreenManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationServiceForJBMR2 extends NotificationListenerService {

    /**
     * Package-visible reference to the bound listener; non-null only between onBind and onUnbind,
     * and reset by a later bind.
     */
    static NotificationServiceForJBMR2 instance;

    @Inject("applock")
    private AppLockManager appLockManager;
    @Inject("lockscreen")
    LockscreenManager lockscreenManager;
    NotificationHelper notificationHelper;
    /**
     * Created in onCreate with the looper of the thread that runs onCreate, so every task posted
     * here runs on that thread.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }
        instance = this;
        // Built once and kept across rebinds, because only a null field triggers creation.
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }
        Logger.get().info("myth onBind" + instance);
        // Bind work is deferred to the handler so onBind can return the binder first.
        handler.post(new BindTask(this));
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        Logger.get().info("myth NotificationServiceForJBMR2 onCreate");
        super.onCreate();
        // Fills the @Inject fields; callbacks below rely on this having run in onCreate.
        ModuleInjector.inject(this);
        handler = new Handler();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }

        // The lockscreen manager is prepared with this service before each notification is handed
        // on.
        lockscreenManager.prepare(this);
        // The app-lock check runs only when injection supplied an app-lock manager.
        if (appLockManager != null) {
            appLockManager.checkNotification(this);
        }

        handler.post(new NotificationPostedTask(this, sbn));
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }
        super.onNotificationRankingUpdate(rankingMap);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }

        handler.post(new NotificationRemovedTask(this, sbn));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Logger.isDebug()) {
            Logger.get().logStack();
        }
        // Cleared so no caller reaches this listener after it stops receiving notifications.
        instance = null;
        return super.onUnbind(intent);
    }

}

package com.lansavik.module.applock.service;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.lockcommon.accessibility.NoOpAccessibilityListener;

public class AppLockAccessibilityService extends NoOpAccessibilityListener {

    private static AppLockAccessibilityService instance;

    private AppLockManager lockManager = AppLockManager.getInstance();

    public static AppLockAccessibilityService getInstance() {
        if (instance == null) {
            instance = new AppLockAccessibilityService();
        }

        return instance;
    }

    @Override
    public void onEvent(AccessibilityEvent event, Context context) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            Logger.getInstance().debug("myth" + event.getPackageName() + " - " + event.getClassName());

            CharSequence packageName = event.getPackageName();
            CharSequence className = event.getClassName();

            if (packageName != null && !"com.android.systemui".equals(packageName)) {
                lockManager.setPendingValue(packageName.toString());
            }
            if (className != null) {
                lockManager.setPendingName(className.toString());
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.getInstance().info("onCreate");

        lockManager = AppLockManager.getInstance();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        lockManager.setVerified(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        lockManager.setVerified(false);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.getInstance().info("onDestroy");
    }
}

package com.lansavik.module.lockscreen.notification;

import android.service.notification.StatusBarNotification;

/**
 * A notification the system removed leaves the notification centre.
 */
public class NotificationRemovedTask implements Runnable {
    private final NotificationServiceForJBMR2 service;
    private final StatusBarNotification sbn;

    public NotificationRemovedTask(NotificationServiceForJBMR2 service, StatusBarNotification sbn) {
        this.service = service;
        this.sbn = sbn;
    }

    @Override
    public void run() {
        NotificationCenter.getInstance().removeByKey(sbn.getKey());
    }
}

package com.lansavik.module.lockscreen.notification;

import android.service.notification.StatusBarNotification;

/**
 * A notification the system posted goes into the notification centre.
 */
public class NotificationPostedTask implements Runnable {
    private final NotificationServiceForJBMR2 service;
    private final StatusBarNotification sbn;

    public NotificationPostedTask(NotificationServiceForJBMR2 service, StatusBarNotification sbn) {
        this.service = service;
        this.sbn = sbn;
    }

    @Override
    public void run() {
        if (service.notificationHelper == null) {
            service.notificationHelper = new NotificationHelper();
        }
        if (service.notificationHelper.isShown(sbn)) {
            NotificationCenter.getInstance().post(service.notificationHelper.toNotification(sbn));
        }
    }
}

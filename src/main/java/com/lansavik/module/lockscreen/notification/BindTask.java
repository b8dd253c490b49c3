package com.lansavik.module.lockscreen.notification;

import android.service.notification.StatusBarNotification;

import com.lansavik.general.util.Logger;

/**
 * Once the listener is bound: the notifications already posted go into the notification centre.
 */
public class BindTask implements Runnable {
    private final NotificationServiceForJBMR2 service;

    public BindTask(NotificationServiceForJBMR2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        NotificationCenter.getInstance().setService(service);
        try {
            StatusBarNotification[] active = service.getActiveNotifications();
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    new NotificationPostedTask(service, sbn).run();
                }
            }
        } catch (RuntimeException e) {
            // Before the system has connected the listener the call fails.
            Logger.getInstance().error(e);
        }
    }
}

package com.lansavik.module.lockscreen.view;

import com.lansavik.modules.notification.model.Notification;

/**
 * Posted when the notification centre reports a notification updated: the panel reloads its list.
 */
public class UpdateNotificationTask implements Runnable {
    private final LockNotification panel;
    private final Notification notification;

    public UpdateNotificationTask(LockNotification panel, Notification notification) {
        this.panel = panel;
        this.notification = notification;
    }

    @Override
    public void run() {
        panel.refreshList();
    }
}

package com.lansavik.module.lockscreen.view;

import com.lansavik.modules.notification.model.Notification;

/**
 * Posted when the notification centre reports a notification removed: the panel reloads its list.
 */
public class RemoveNotificationTask implements Runnable {
    private final LockNotification panel;
    private final Notification notification;

    public RemoveNotificationTask(LockNotification panel, Notification notification) {
        this.panel = panel;
        this.notification = notification;
    }

    @Override
    public void run() {
        panel.refreshList();
    }
}

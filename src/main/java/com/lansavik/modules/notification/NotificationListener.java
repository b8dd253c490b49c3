package com.lansavik.modules.notification;

import com.lansavik.modules.notification.model.Notification;

/**
 * Receives the notifications the lock screen's notification centre holds.
 */
public interface NotificationListener {
    boolean acceptNotification(Notification notification);

    void onNotificationAdded(Notification notification);

    void onNotificationRemoved(Notification notification);

    void onNotificationUpdated(Notification notification);
}

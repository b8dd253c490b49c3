package com.lansavik.module.lockscreen.notification;

import android.service.notification.NotificationListenerService;

import com.lansavik.modules.notification.NotificationListener;
import com.lansavik.modules.notification.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the lock screen shows, in the order they came (one per key), and the
 * listeners told of changes. Removing here also removes the notification from the system.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<NotificationListener> listeners = new ArrayList<>();
    private volatile NotificationListenerService service;

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /** The bound system listener (null when unbound): dismissing here dismisses there too. */
    public void setService(NotificationListenerService service) {
        this.service = service;
    }

    public synchronized void addListener(NotificationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<Notification> getNotifications() {
        return new ArrayList<>(notifications);
    }

    private int indexOf(String key) {
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** A new key is added, a known key is updated in place. */
    public void post(Notification notification) {
        boolean update;
        List<NotificationListener> targets;
        synchronized (this) {
            int index = indexOf(notification.getKey());
            update = index >= 0;
            if (update) {
                notifications.set(index, notification);
            } else {
                notifications.add(notification);
            }
            targets = new ArrayList<>(listeners);
        }
        for (NotificationListener l : targets) {
            if (l.acceptNotification(notification)) {
                if (update) {
                    l.onNotificationUpdated(notification);
                } else {
                    l.onNotificationAdded(notification);
                }
            }
        }
    }

    /** The system removed it. */
    public void removeByKey(String key) {
        Notification removed;
        List<NotificationListener> targets;
        synchronized (this) {
            int index = indexOf(key);
            if (index < 0) {
                return;
            }
            removed = notifications.remove(index);
            targets = new ArrayList<>(listeners);
        }
        for (NotificationListener l : targets) {
            if (l.acceptNotification(removed)) {
                l.onNotificationRemoved(removed);
            }
        }
    }

    /** The user dismissed it on the lock screen. */
    public void remove(Notification notification) {
        removeByKey(notification.getKey());
        NotificationListenerService service = this.service;
        if (service != null) {
            service.cancelNotification(notification.getKey());
        }
    }

    public void clearAll() {
        for (Notification n : getNotifications()) {
            remove(n);
        }
    }
}

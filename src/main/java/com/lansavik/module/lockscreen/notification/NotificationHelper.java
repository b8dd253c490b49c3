package com.lansavik.module.lockscreen.notification;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.lansavik.modules.notification.model.Notification;

/**
 * Reads what the lock screen shows out of a posted status bar notification.
 */
public class NotificationHelper {

    public Notification toNotification(StatusBarNotification sbn) {
        android.app.Notification n = sbn.getNotification();
        Bundle extras = n.extras;
        CharSequence title = extras != null ? extras.getCharSequence(android.app.Notification.EXTRA_TITLE) : null;
        CharSequence text = extras != null ? extras.getCharSequence(android.app.Notification.EXTRA_TEXT) : null;
        long time = n.when != 0 ? n.when : sbn.getPostTime();
        return new Notification(sbn.getKey(), sbn.getPackageName(), title, text, n.getSmallIcon(), time,
                n.contentIntent);
    }

    /** Ongoing notifications (music, calls, this app's own) stay off the lock screen. */
    public boolean isShown(StatusBarNotification sbn) {
        return sbn.isClearable();
    }
}

package com.lansavik.modules.notification.model;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * One posted notification as the lock screen shows it.
 */
public class Notification {
    private final String key;
    private final String packageName;
    private final CharSequence title;
    private final CharSequence text;
    private final Icon icon;
    private final long time;
    private final PendingIntent contentIntent;

    public Notification(String key, String packageName, CharSequence title, CharSequence text,
                        Icon icon, long time, PendingIntent contentIntent) {
        this.key = key;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.time = time;
        this.contentIntent = contentIntent;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getText() {
        return text;
    }

    public Icon getIcon() {
        return icon;
    }

    public long getTime() {
        return time;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    @Override
    public String toString() {
        return "Notification{" + key + ", " + title + '}';
    }
}

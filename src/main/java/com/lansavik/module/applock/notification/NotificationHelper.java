/*
 * Posts app-lock notifications through a lazily created singleton that holds the application
 * context. On Android 8 and later it creates a low-importance "applock" channel that every
 * notification here uses. lastWhenTimes keeps the first post time for each id, so re-posting an
 * id, as progress updates do, keeps that time until cancelNotification clears it. When a caller
 * passes no PendingIntent, a default broadcast with an empty Intent is used. Static helpers post
 * the float-window and PC notifications, and buildServiceNotification builds the ongoing
 * notification for the lock service.
 */
package com.lansavik.module.applock.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.util.SparseArrayCompat;
import android.widget.RemoteViews;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.BitmapUtils;
import com.lansavik.module.applock.lockutil.FloatWindowHelper;
import com.lansavik.module.applock.receiver.NotificationReceiver;

public class NotificationHelper {
    static final String CHANNEL = "applock";
    /** Id of the lock service's ongoing notification. */
    public static final int SERVICE_ID = 1002;
    /**
     * FLAG_IMMUTABLE exists only from API 23; below that this is 0, so OR-ing it into the
     * PendingIntent flags here changes nothing.
     */
    static final int IMMUTABLE = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    /**
     * Created on the first getInstance call and kept afterwards; it holds the application context,
     * so no Activity is retained.
     */
    private static NotificationHelper instance;
    private Context context;
    /**
     * Maps each notification id to the time of its first post since it was last cancelled.
     */
    private SparseArrayCompat<Long> lastWhenTimes;
    private NotificationManagerCompat notificationManager;
    private PendingIntent defaultIntent;

    private NotificationHelper(Context context) {
        this.context = context;
        lastWhenTimes = new SparseArrayCompat<>();
        notificationManager = NotificationManagerCompat.from(this.context);
        // On API 26 and later, notifications on a channel that doesn't exist are not shown, so the
        // channel is created before anything is posted.
        if (Build.VERSION.SDK_INT >= 26) {
            ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new android.app.NotificationChannel(CHANNEL,
                            context.getString(R.string.lock_title), android.app.NotificationManager.IMPORTANCE_LOW));
        }

        // Fallback content intent with request code 17, wrapping an Intent that has no action or
        // target.
        defaultIntent = PendingIntent.getBroadcast(this.context, 17,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's context, which may be
            // short-lived.
            instance = new NotificationHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Plain notification: no progress bar (-1), not ongoing, and removed when tapped.
     */
    public void showNotification(int id, String title, String summary, PendingIntent intent) {
        buildAndNotify(id, title, summary, null, intent, -1, false, true);
    }

    private void buildAndNotify(int id, String title, String summary, Bitmap bitmap,
                                PendingIntent intent, int progress, boolean ongoing, boolean autoCancel) {
        long when = 0;
        // On the first post of id 5 at time T, T is stored; later posts for id 5 reuse T, so the
        // shown time stays put; after cancelNotification(5), the next post takes a fresh time.
        Long prevWhenObject = lastWhenTimes.get(id);
        if (prevWhenObject != null) {
            when = prevWhenObject;
        } else {
            when = System.currentTimeMillis();
            lastWhenTimes.put(id, when);
        }


        Context c = this.context;
        PendingIntent i = intent != null ? intent : defaultIntent;
        // Picks a different small icon from API 21 on.
        int r = Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notice_5 : R.drawable.ic_notice;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, CHANNEL)
                .setSmallIcon(r)
                .setContentTitle(title)
                .setContentText(summary)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setContentIntent(i)
                .setWhen(when);

        // A negative progress means no bar; the maximum is fixed at 100, so progress acts as a
        // percentage.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }

        Notification notification = builder.build();

        notificationManager.notify(id, notification);
    }

    /**
     * Same timing and builder setup as buildAndNotify, plus a custom RemoteViews layout with an
     * icon, title and optional progress bar.
     */
    public void showRichNotification(int id, String title, String summary, Bitmap bitmap,
                                     PendingIntent intent, int progress, boolean ongoing, boolean autoCancel) {
        long when = 0;
        Long prevWhenObject = lastWhenTimes.get(id);
        if (prevWhenObject != null) {
            when = prevWhenObject;
        } else {
            when = System.currentTimeMillis();
            lastWhenTimes.put(id, when);
        }


        Context c = this.context;
        PendingIntent i = intent != null ? intent : defaultIntent;
        int r = Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notice_5 : R.drawable.ic_notice;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, CHANNEL)
                .setSmallIcon(r)
                .setContentTitle(title)
                .setContentText(summary)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setContentIntent(i)
                .setWhen(when);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        if (bitmap != null) {
            rv.setImageViewBitmap(R.id.icon_frame, bitmap);

        } else {
            Drawable icon = context.getResources().getDrawable(R.drawable.lock__ic_launcher);
            Bitmap bp = BitmapUtils.drawableToBitmap(icon);
            rv.setImageViewBitmap(R.id.icon_frame, bp);
        }

        rv.setTextViewText(R.id.title_text_view, title);

        if (progress >= 0) {
            rv.setProgressBar(R.id.progressbar, 100, progress, false);
        }

        // The custom layout replaces the standard content view built from title and summary.
        builder.setContent(rv);

        Notification notification = builder.build();

        notificationManager.notify(id, notification);
    }

    public void showProgressNotification(int id, String title, String summary, PendingIntent intent,
                                         int progress, boolean ongoing, boolean autoCancel) {
        buildAndNotify(id, title, summary, null, intent, progress, ongoing, autoCancel);
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
        // Dropping the stored time means the next post with this id gets a new timestamp.
        lastWhenTimes.delete(id);
    }

    public static void showFloatWindowNotification(Context c) {
        // Posts only while the float window is enabled, using the fixed id -1000.
        if (FloatWindowHelper.isEnabled(c)) {
            NotificationHelper nh = getInstance(c);
            String title = c.getString(R.string.float_notification_title);
            String content = c.getString(R.string.float_notification_message);
            Intent intent = new Intent(c, NotificationReceiver.class);
            intent.setAction("com.lansavik.action.FLOAT_WINDOW_NOTIFICATION");
            // Shares request code 0 and the receiver with the PC notification, but the actions
            // differ, so Android keeps two separate PendingIntents and FLAG_UPDATE_CURRENT cannot
            // overwrite one with the other.
            PendingIntent fullIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
            nh.showNotification(-1000, title, content, fullIntent);
        }
    }

    public static void showPcNotification(Context c) {
        NotificationHelper nh = getInstance(c);
        String title = c.getString(R.string.notification_pc_title);
        String content = c.getString(R.string.notification_pc_message);
        Intent intent = new Intent(c, NotificationReceiver.class);
        intent.setAction("com.lansavik.action.PC_NOTIFICATION");
        PendingIntent fullIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        // Uses the fixed id 1001, so repeated calls replace the same notification.
        nh.showNotification(1001, title, content, fullIntent);
    }

    public static void onDayChanged(Context c) {
        // The same isEnabled check is repeated inside showFloatWindowNotification; reposting id
        // -1000 keeps its first time unless it was cancelled.
        if (FloatWindowHelper.isEnabled(c)) {
            showFloatWindowNotification(c);
        }
    }

    /** The lock service's ongoing notification (a foreground service needs one from Android 8). */
    public Notification buildServiceNotification() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // default intent is then used.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent i = launch != null
                ? PendingIntent.getActivity(context, SERVICE_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE)
                : defaultIntent;
        int r = Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notice_5 : R.drawable.ic_notice;
        // Only built and returned, never posted here, and it does not record a time in
        // lastWhenTimes.
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(r)
                .setContentTitle(context.getString(R.string.lock_title))
                .setContentText(context.getString(R.string.lock_service_running))
                .setOngoing(true)
                .setContentIntent(i)
                .build();
    }
}

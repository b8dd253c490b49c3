package z.hol.download.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import z.hol.download.core.base.DownloadEngine;
import z.hol.download.core.base.DownloadListener;
import z.hol.model.AppDownloadInfo;
import z.hol.model.AppItem;

/**
 * The app download manager: one per process, tasks keyed by (appId, type), a notification per
 * running task that opens the download manager screen.
 */
public class AppDownloadManager extends DownloadEngine<AppDownloadTask> {
    /** Screen the notification opens, with extra fromNotify=1. */
    public static final String MANAGER_ACTIVITY = "com.velbenix.download.DownloadManagerActivity";
    private static final String CHANNEL = "downloads";
    private static final int NOTIFY_BASE = 0x4400;
    private static AppDownloadManager instance;

    private AppDownloadManager(Context context) {
        super(context, "app_downloads.dat", 3);
    }

    public static synchronized AppDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloadManager(context);
        }
        return instance;
    }

    /** Adds a download of info.getDownloadUrl() into info.getSavePath(); returns the task id. */
    public long addTask(AppDownloadInfo info, boolean autoStart) {
        return addTask(new AppDownloadTask(), info.getAppId(), info.getType(), info.getDownloadUrl(),
                info.getSavePath(), info.getName(), (java.io.Serializable) info, autoStart);
    }

    public int getState(long id) {
        return getTaskState(id);
    }

    /** State of the task for (appId, type), or -1 when there is none. */
    public int getStatus(long appId, int type) {
        AppDownloadTask task = findTask(appId, type);
        return task == null ? STATE_IDLE : task.getStatus();
    }

    public int getStatusCode(int state) {
        return state;
    }

    public boolean resume(long id) {
        return startTask(id);
    }

    public boolean resumeTask(long id) {
        return startTask(id);
    }

    public boolean pause(long id) {
        return pauseTask(id);
    }

    public boolean stopTask(long id) {
        return pauseTask(id);
    }

    public void registerListener(DownloadListener listener) {
        addListener(listener);
    }

    public void unregisterListener(DownloadListener listener) {
        removeListener(listener);
    }

    @Override
    protected void onTaskChanged(AppDownloadTask task) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        int notifyId = NOTIFY_BASE + (int) task.getId();
        int state = task.getStatus();
        if (getTask(task.getId()) == null || state == STATE_IDLE || state == STATE_PAUSED) {
            nm.cancel(notifyId);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent().setClassName(context, MANAGER_ACTIVITY)
                .putExtra("fromNotify", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        boolean done = state == STATE_COMPLETED;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(task.getTitle())
                .setContentIntent(pi)
                .setOnlyAlertOnce(true)
                .setAutoCancel(done)
                .setOngoing(!done);
        if (!done) {
            builder.setProgress(100, task.getProgress(), task.getTotalSize() <= 0)
                    .setContentText(task.getProgress() + "%");
        }
        nm.notify(notifyId, builder.build());
    }
}

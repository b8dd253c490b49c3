/*
 * Records events to local storage and uploads them in the background. Each log call saves an entry
 * and restarts a debounced timer on a Handler: 10 s when connected, 180 s otherwise. When it
 * fires, doUpload hands an UploadTask to a single-thread executor, or retries in 10 s if one is
 * still running. The task reports each stored entry through EventReporter, deletes the reported
 * ones by rowId in batches of ten, and notifies the listener.
 */
package com.lansavik.sta.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lansavik.general.helper.NetworkUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import z.hol.utils.BatchList;

/**
 * 1. 记录日志
 * 2. 上传
 */
public class StatsManager {

    private static volatile StatsManager instance;
    /**
     * Empty array used only as the monitor for creating the singleton.
     */
    private static byte[] lock = new byte[0];

    /**
     * Double-checked lazy singleton; the field is volatile, so the outer null check never sees a
     * partially constructed instance.
     */
    public static StatsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Holding the application context keeps the long-lived singleton from
                    // retaining an Activity.
                    instance = new StatsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Handler handler;

    private Context context;
    private LogStorage storage;
    private EventReporter cache;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface UploadListener {
        void onUploadDone(StatsManager sender);
    }

    private AtomicBoolean uploading = new AtomicBoolean(false);

    StatsManager(Context context) {
        this.context = context.getApplicationContext();
        this.storage = LocalStore.openDefault(this.context);
        init();
    }

    private void init() {
        // Handler() needs a Looper: the calling thread's is used if it has one, otherwise a
        // dedicated "stThread" supplies it.
        if (Looper.myLooper() != null) {
            handler = new Handler();
        } else {
            HandlerThread ht = new HandlerThread("stThread");
            ht.start();
            handler = new Handler(ht.getLooper());
        }
        cache = new EventReporter(context);
    }

    /**
     * Throws IllegalArgumentException for an empty logType or subType before anything is
     * scheduled; extras is stored by reference.
     */
    public void log(String logType, String subType, int code,
                    String content, int priority, Map<String, String> extras) {
        if (TextUtils.isEmpty(logType)) {
            throw new IllegalArgumentException("logType can not be empty");
        }
        if (TextUtils.isEmpty(subType)) {
            throw new IllegalArgumentException("subType can not be empty");
        }
        // Every call pushes the upload back, so a steady stream of logs delays it until a quiet
        // gap of the chosen delay.
        scheduleUpload();
        LogEntry entry = new LogEntry();
        entry.logType = logType;
        entry.subType = subType;
        entry.code = code;
        entry.content = content;
        entry.priority = priority;
        entry.timestamp = System.currentTimeMillis();
        entry.extras = extras;
        storage.saveLog(entry);
    }

    private void scheduleUpload() {
        long delay = NetworkUtils.isNetworkConnected(context) ? 10000L : 180000L;
        scheduleDelayed(delay);
    }

    private void scheduleDelayed(long delay) {
        // Removing the pending run first keeps at most one upload scheduled.
        handler.removeCallbacks(uploadRunnable);
        handler.postDelayed(uploadRunnable, delay);
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            doUpload();
        }
    };
    private UploadTask uploadTask;

    private void doUpload() {
        if (SessionConfig.getInstance().isLogEnabled()) {
            Log.i("STC", "do st");
        }
        // A run still in progress defers this one by 10 s instead of queuing a second task behind
        // it.
        if (uploading.get()) {
            scheduleDelayed(10000);
        } else {
            uploadTask = new UploadTask();
            executor.execute(uploadTask);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onUploadDone(this);
        }
    }

    private UploadListener listener;

    private class UploadTask implements Runnable {

        @Override
        public void run() {
            // Flag read by doUpload on the Handler thread to detect an active run.
            uploading.set(true);
            upload();
            uploading.set(false);
        }

        protected void upload() {
            // Offline: retry in 180 s, persist pending local changes, and still notify.
            if (!NetworkUtils.isNetworkConnected(context)) {
                scheduleDelayed(180000);
                ((LocalStore) storage).flushIfDirty();
                notifyDone();
                return;
            }
            List<LogEntry> entries = storage.loadLogs();
            if (entries != null) {
                BatchList<Long> batch = new BatchList<Long>(10);
                for (LogEntry entry : entries) {
                    // Losing the network mid-run stops the loop and reschedules; entries already
                    // reported in this run are still deleted below.
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        scheduleDelayed(180000);
                        entries.clear();
                        break;
                    }
                    boolean success = false;
                    // When isUploadDisabled is true, entries count as sent without calling report
                    // and are deleted.
                    if (SessionConfig.getInstance().isUploadDisabled()) {
                        success = true;
                        if (SessionConfig.getInstance().isLogEnabled()) {
                            Log.d("STC", "st done(d)");
                        }
                    } else {
                        success = cache.report(entry);
                    }
                    // Failed entries stay in storage and are retried on the next run.
                    if (success) {
                        batch.add(entry.rowId);
                        // delete uploaded rows whenever the batch is full
                        if (!batch.hasSpace()) {
                            storage.deleteLogs(batch.takeAll());
                        }
                    }
                }
                // Deletes the partial batch left after the loop; e.g. 23 successes are deleted as
                // 10, 10, then 3.
                if (batch.isNotEmpty()) {
                    storage.deleteLogs(batch.takeAll());
                }
            }
            // Also reached when loadLogs returns null, so the listener hears about every finished
            // run.
            notifyDone();
        }

        protected void notifyDone() {
            // Runs on the executor thread, not the Handler thread.
            StatsManager.this.notifyListener();
        }
    }
}

package com.lansavik.schedule;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread once no further schedule() came for the delay; each schedule()
 * restarts the wait.
 */
public class Debouncer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long delay;

    public Debouncer(Runnable task, long delay) {
        this.task = task;
        this.delay = delay;
    }

    public void schedule() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delay);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}

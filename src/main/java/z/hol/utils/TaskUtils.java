package z.hol.utils;

import android.os.AsyncTask;

/** Helpers for android.os.AsyncTask. */
public class TaskUtils {

    /** Not null and not finished (a pending task counts as running). */
    public static boolean isRunning(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /** Runs on the thread pool, so one task does not wait behind another app task. */
    @SuppressWarnings("unchecked")
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

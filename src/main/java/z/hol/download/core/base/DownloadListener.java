package z.hol.download.core.base;

/**
 * Download events, all called on the main thread; override the ones needed. Only ids for which
 * {@link #accept(long)} is true reach the listener. Progress is (id, done, total) bytes.
 */
public abstract class DownloadListener {

    protected boolean accept(long id) {
        return true;
    }

    public void onTaskAdded(long id) {
    }

    public void onWaiting(long id) {
    }

    public void onTaskStarted(long id) {
    }

    public void onTaskResumed(long id) {
    }

    public void onTaskSizeChanged(long id, long done, long total) {
    }

    public void onTaskProgress(long id, long done, long total) {
    }

    public void onSpeedChanged(long id, long total, long speed) {
    }

    public void onTaskPaused(long id) {
    }

    public void onTaskCompleted(long id) {
    }

    public void onTaskError(long id, int errorCode) {
    }

    public void onTaskCanceled(long id) {
    }

    public void onTaskRemoved(long id) {
    }

    public void onRedownload(long id) {
    }

    public void onStateChanged(long id, int state) {
    }
}

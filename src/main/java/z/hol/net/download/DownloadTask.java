package z.hol.net.download;

import android.os.Handler;
import android.os.Looper;

/**
 * A single file download on its own thread, with the listener called on the main thread.
 */
public class DownloadTask {

    /** Listener of {@link FileDownloadTask}. */
    public interface DownloadListener {
        void onPrepare(long jobId);

        void onStart(long jobId);

        void onResume(long jobId);

        void onPartProgress(long jobId, long current, long total);

        void onProgress(long jobId, long current, long total);

        void onPause(long jobId);

        void onComplete(long jobId);

        void onError(long jobId, int reason);

        void onCancel(long jobId);
    }

    private final Downloader downloader;
    private Thread thread;

    public DownloadTask(long id, String url, String path, Downloader.Listener listener) {
        downloader = new Downloader(id, url, path, new MainThreadListener(listener));
    }

    public long getId() {
        return downloader.getId();
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloader.download();
                }
            }, "download-" + downloader.getId());
            thread.start();
        }
    }

    public void pause() {
        downloader.stop(false);
    }

    public void cancel() {
        downloader.stop(true);
    }

    /** Posts each callback to the main looper. */
    static class MainThreadListener implements Downloader.Listener {
        private final Downloader.Listener target;
        private final Handler handler = new Handler(Looper.getMainLooper());

        MainThreadListener(Downloader.Listener target) {
            this.target = target;
        }

        private void post(Runnable r) {
            if (target != null) {
                handler.post(r);
            }
        }

        @Override
        public void onPrepare(final long id) {
            post(new Runnable() { public void run() { target.onPrepare(id); } });
        }

        @Override
        public void onAdd(final long id) {
            post(new Runnable() { public void run() { target.onAdd(id); } });
        }

        @Override
        public void onStart(final long id, final long done, final long total) {
            post(new Runnable() { public void run() { target.onStart(id, done, total); } });
        }

        @Override
        public void onProgress(final long id, final long done, final long total) {
            post(new Runnable() { public void run() { target.onProgress(id, done, total); } });
        }

        @Override
        public void onError(final long id, final int code) {
            post(new Runnable() { public void run() { target.onError(id, code); } });
        }

        @Override
        public void onCancel(final long id) {
            post(new Runnable() { public void run() { target.onCancel(id); } });
        }

        @Override
        public void onWait(final long id) {
            post(new Runnable() { public void run() { target.onWait(id); } });
        }

        @Override
        public void onPause(final long id) {
            post(new Runnable() { public void run() { target.onPause(id); } });
        }

        @Override
        public void onComplete(final long id) {
            post(new Runnable() { public void run() { target.onComplete(id); } });
        }
    }
}

package z.hol.net.download;

/** {@link DownloadTask} for callers that listen with {@link DownloadTask.DownloadListener}. */
public class FileDownloadTask extends DownloadTask {

    public FileDownloadTask(long id, String url, String path, final DownloadListener listener) {
        super(id, url, path, new Downloader.Listener() {
            @Override
            public void onPrepare(long id) {
                listener.onPrepare(id);
            }

            @Override
            public void onAdd(long id) {
            }

            @Override
            public void onStart(long id, long completeSize, long fileSize) {
                if (completeSize > 0) {
                    listener.onResume(id);
                } else {
                    listener.onStart(id);
                }
            }

            @Override
            public void onProgress(long id, long completeSize, long fileSize) {
                listener.onPartProgress(id, completeSize, fileSize);
                listener.onProgress(id, completeSize, fileSize);
            }

            @Override
            public void onError(long id, int errorCode) {
                listener.onError(id, errorCode);
            }

            @Override
            public void onCancel(long id) {
                listener.onCancel(id);
            }

            @Override
            public void onWait(long id) {
            }

            @Override
            public void onPause(long id) {
                listener.onPause(id);
            }

            @Override
            public void onComplete(long id) {
                listener.onComplete(id);
            }
        });
    }
}

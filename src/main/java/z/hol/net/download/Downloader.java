package z.hol.net.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One resumable HTTP GET: bytes go to {@code path + ".zdt"}, a later run asks for the rest with a
 * Range header, and the temp file is renamed to {@code path} when the body is complete. Runs on the
 * caller's thread; {@link #stop(boolean)} ends it from another thread.
 */
public class Downloader {
    public static final String TEMP_SUFFIX = ".zdt";
    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_PAUSED = -1;
    public static final int RESULT_CANCELED = -2;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_FILE = 3;

    public interface Listener {
        void onPrepare(long id);

        void onAdd(long id);

        void onStart(long id, long completeSize, long fileSize);

        void onProgress(long id, long completeSize, long fileSize);

        void onError(long id, int errorCode);

        void onCancel(long id);

        void onWait(long id);

        void onPause(long id);

        void onComplete(long id);
    }

    private final long id;
    private final String url;
    private final String path;
    private final Listener listener;
    private volatile int stopResult = 0;
    private long completeSize;
    private long fileSize = -1;

    public Downloader(long id, String url, String path, Listener listener) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Pause keeps the temp file for a later Range request; cancel deletes it. */
    public void stop(boolean cancel) {
        stopResult = cancel ? RESULT_CANCELED : RESULT_PAUSED;
    }

    public static File tempFile(String path) {
        return new File(path + TEMP_SUFFIX);
    }

    /** @return RESULT_COMPLETE, RESULT_PAUSED, RESULT_CANCELED or an ERROR_* code. */
    public int download() {
        int result = run();
        if (result == RESULT_CANCELED) {
            tempFile(path).delete();
            listener.onCancel(id);
        } else if (result == RESULT_PAUSED) {
            listener.onPause(id);
        } else if (result == RESULT_COMPLETE) {
            listener.onComplete(id);
        } else {
            listener.onError(id, result);
        }
        return result;
    }

    private int run() {
        listener.onPrepare(id);
        File temp = tempFile(path);
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return ERROR_FILE;
        }
        HttpURLConnection conn = null;
        try {
            for (int attempt = 0; attempt < 2; attempt++) {
                long offset = temp.exists() ? temp.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && offset > 0) {
                    // The server has no bytes past the temp file: start over once.
                    conn.disconnect();
                    temp.delete();
                    continue;
                }
                if (code != 200 && code != 206) {
                    return ERROR_HTTP;
                }
                if (code == 200) {
                    offset = 0;
                }
                long length = conn.getContentLength();
                fileSize = length < 0 ? -1 : offset + length;
                completeSize = offset;
                return write(conn, temp, offset);
            }
            return ERROR_HTTP;
        } catch (IOException e) {
            return ERROR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private int write(HttpURLConnection conn, File temp, long offset) throws IOException {
        listener.onStart(id, completeSize, fileSize);
        RandomAccessFile out;
        try {
            out = new RandomAccessFile(temp, "rw");
            out.setLength(offset);
            out.seek(offset);
        } catch (IOException e) {
            return ERROR_FILE;
        }
        int lastPercent = -1;
        long lastTime = 0;
        try {
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (stopResult != 0) {
                    return stopResult;
                }
                out.write(buf, 0, n);
                completeSize += n;
                int percent = fileSize > 0 ? (int) (completeSize * 100 / fileSize) : -1;
                long now = System.currentTimeMillis();
                if (percent != lastPercent || now - lastTime > 500) {
                    lastPercent = percent;
                    lastTime = now;
                    listener.onProgress(id, completeSize, fileSize);
                }
            }
        } finally {
            out.close();
        }
        if (stopResult != 0) {
            return stopResult;
        }
        if (fileSize > 0 && completeSize != fileSize) {
            return ERROR_NETWORK;
        }
        fileSize = completeSize;
        File target = new File(path);
        target.delete();
        return temp.renameTo(target) ? RESULT_COMPLETE : ERROR_FILE;
    }
}

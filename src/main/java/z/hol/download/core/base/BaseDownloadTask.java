package z.hol.download.core.base;

import java.io.Serializable;

import z.hol.net.download.Downloader;
import z.hol.net.download.util.ProgressUtils;

/** One download record of {@link DownloadEngine}; kept across restarts with its payload. */
public class BaseDownloadTask implements Serializable {
    private static final long serialVersionUID = 1L;

    long id;
    long key;
    int type;
    String url;
    String savePath;
    String title;
    volatile long downloadedSize;
    volatile long totalSize = -1;
    volatile int state = DownloadEngine.STATE_IDLE;
    Serializable payload;
    transient Downloader downloader;

    public long getId() {
        return id;
    }

    public long getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTitle() {
        return title;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** Percent done, 0..100. */
    public int getProgress() {
        return ProgressUtils.percent(downloadedSize, totalSize);
    }

    protected Serializable getPayload() {
        return payload;
    }

    public int getStatus() {
        return state;
    }
}

package z.hol.download.core.app;

import z.hol.download.core.base.BaseDownloadTask;
import z.hol.model.AppDownloadInfo;

/** A download of one app; the record it was added with comes back from getAppInfo. */
public class AppDownloadTask extends BaseDownloadTask {
    private static final long serialVersionUID = 1L;

    public AppDownloadInfo getAppInfo() {
        return (AppDownloadInfo) getPayload();
    }

    public long getTaskId() {
        return getId();
    }

    public String getFilePath() {
        return getSavePath();
    }

    public long getTotal() {
        return getTotalSize();
    }
}

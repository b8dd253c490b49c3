package z.hol.model;

/** An app record as the download engine reads it. */
public interface AppDownloadInfo {
    long getAppId();

    /** 1024 app, 1034 theme, 1044 rom, 2048 the second source. */
    int getType();

    String getName();

    String getPackageName();

    String getVersionName();

    int getVersionCode();

    String getIconUrl();

    void setSavePath(String savePath);

    String getSavePath();

    String getDownloadUrl();
}

package z.hol.model;

import java.io.Serializable;

/** One downloadable app as the store and download sides describe it. */
public class AppItem implements Serializable, AppDownloadInfo {

    private long appId;
    private String appName;
    private String iconUrl;
    private int appVersionCode;
    private String versionName;
    private String appPackageName;
    private int appPlatform;
    private int sourceType;
    private String sourceName;
    private String size;
    private String downloadUrl;
    private String savePath;
    /** Where the download was started from (download_from code). */
    private int position;

    public long getAppId() { return appId; }
    public void setAppId(long appId) { this.appId = appId; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public int getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(int appVersionCode) { this.appVersionCode = appVersionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getAppPackageName() { return appPackageName; }
    public void setAppPackageName(String appPackageName) { this.appPackageName = appPackageName; }
    public int getAppPlatform() { return appPlatform; }
    public void setAppPlatform(int appPlatform) { this.appPlatform = appPlatform; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public String getSourceName() { return sourceName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    // The download engine's view (AppDownloadInfo): the type is the source type.
    public int getType() { return sourceType; }
    public String getName() { return appName; }
    public String getPackageName() { return appPackageName; }
    public int getVersionCode() { return appVersionCode; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}

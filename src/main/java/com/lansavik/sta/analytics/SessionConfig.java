/*
 * Process-wide holder of upload settings, created lazily by getInstance and read by the reporters
 * for the app key, channel, tag, device id, logging switch and optional EventFilter.
 */
package com.lansavik.sta.analytics;

import android.text.TextUtils;

import com.lansavik.general.GeneralConfig;

public class SessionConfig {

    private static SessionConfig instance;
    private String appKey;
    private int appVersionCode;
    /**
     * When this is null or empty, EventReporter sends Build.DEVICE instead.
     */
    private String deviceId;
    private String channel;
    /**
     * Default tag passed with each event unless setTag changes it.
     */
    private String tag = "mgyunst";
    /**
     * Controls the debug logging in EventReporter.
     */
    private boolean logEnabled = false;
    private boolean uploadDisabled = false;
    private EventFilter filter;

    public static SessionConfig getInstance() {
        if (instance == null) {
            instance = new SessionConfig();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String key) {
        appKey = key;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int order) {
        appVersionCode = order;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getChannel() {
        // A null or empty channel falls back to GeneralConfig.channel, so setChannel("") restores
        // the default.
        return TextUtils.isEmpty(channel) ? GeneralConfig.channel : channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isUploadDisabled() {
        return uploadDisabled;
    }

    public void setUploadDisabled(boolean disabled) {
        uploadDisabled = disabled;
    }

    public EventFilter getFilter() {
        return filter;
    }
}

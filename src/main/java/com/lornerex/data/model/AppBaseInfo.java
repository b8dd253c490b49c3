/*
 * Adapts the AppItem base to the store's naming: each accessor here only forwards to the AppItem
 * getter or setter of the matching field, such as setId to setAppId. It is Serializable, and a new
 * instance starts with source type 1024.
 */
package com.lornerex.data.model;

import java.io.Serializable;

import z.hol.model.AppItem;

public class AppBaseInfo extends AppItem implements Serializable {
    public AppBaseInfo() {
        // AppInfo.setSource later replaces this with 2048 for "haina"; other sources keep 1024.
        setSourceType(1024);
    }

    public void setId(long id) {
        setAppId(id);
    }

    public long getId() {
        return getAppId();
    }

    public String getName() {
        return getAppName();
    }

    public void setIcon(String iconUrl) {
        setIconUrl(iconUrl);
    }

    public int getVersionCode() {
        return getAppVersionCode();
    }

    public void setVersionCode(int versionCode) {
        setAppVersionCode(versionCode);
    }

    public void setVersion(String version) {
        setVersionName(version);
    }

    public String getPackageName() {
        return getAppPackageName();
    }

    public void setPackageName(String pkgName) {
        setAppPackageName(pkgName);
    }

    public void setPlatform(int platform) {
        setAppPlatform(platform);
    }
}

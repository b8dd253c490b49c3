/*
 * Reads a bundled JSON app list from assets, picking the Chinese or English file by locale. It
 * parses the list into AppInfo objects and filters the result. The host package name is captured
 * once in the constructor and used to drop the app's own entry.
 */
package com.velbenix.recommend.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.lornerex.data.model.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import z.hol.json.JsonUtils;
import z.hol.utils.io.StreamUtils;

/**
 * 从 assets 加载应用列表
 */
public class MasterListLoader {

    private Context context;
    private String packageName;

    public MasterListLoader(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Matches any language code that ends with "zh".
     */
    private boolean isChineseLocale(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.endsWith("zh");
    }

    public List<AppInfo> loadMasterList() {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        String json = null;
        // Open or read failures are only printed; json stays null, so the method returns null
        // instead of throwing.
        try {
            is = assets.open(isChineseLocale(context) ? "master" : "master_en");
            json = StreamUtils.readString(is, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean is16OrHigher = Build.VERSION.SDK_INT >= 16;
        List<AppInfo> appList = null;
        // A failed read returns null, while a list that parses but is fully filtered comes back
        // empty.
        if (json != null) {
            appList = JsonUtils.listFromJson(json, AppInfo.class);
            //移除包名与当前程序相同的项
            if (appList != null && !appList.isEmpty()) {
                for (Iterator<AppInfo> iterator = appList.iterator(); iterator.hasNext(); ) {
                    AppInfo appInfo = iterator.next();
                    if (isSelfOrEmpty(appInfo)) {
                        iterator.remove();
                        continue;
                    }
                    // Below API 16, one specific package is also removed.
                    if (!is16OrHigher && "com.qlauncher".equals(appInfo.getPackageName())) {
                        iterator.remove();
                    }
                }
            }
        }
        return appList;
    }

    /**
     * Null entries are dropped together with the app's own package.
     */
    private boolean isSelfOrEmpty(AppInfo appInfo) {
        return null == appInfo || packageName.equals(appInfo.getPackageName());
    }
}

package com.velbenix.download;

import android.app.Activity;
import android.content.Intent;

import com.lansavik.modules.download.DownloadModule;
import com.lansavik.modules.download.DownloadStateListener;

import z.hol.download.core.app.AppDownloadManager;

/** The "download" module: opens the download manager; the lists keep their own empty states. */
public class AppDownloadModule implements DownloadModule {

    @Override
    public DownloadStateListener getStateListener() {
        return null;
    }

    @Override
    public void openDownloadManager(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, AppDownloadManager.MANAGER_ACTIVITY));
    }
}

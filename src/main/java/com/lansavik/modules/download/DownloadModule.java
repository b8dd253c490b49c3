package com.lansavik.modules.download;

import android.app.Activity;

import com.lansavik.baseui.framework.Module;

/** Registered as "download". */
public interface DownloadModule extends Module {
    DownloadStateListener getStateListener();

    void openDownloadManager(Activity activity);
}

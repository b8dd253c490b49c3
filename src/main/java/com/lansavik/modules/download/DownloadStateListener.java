package com.lansavik.modules.download;

import android.content.Context;
import android.view.View;

import z.hol.loadingstate.LoadingStateLayout;

/** The download module's hooks for the download lists' loading states. */
public interface DownloadStateListener extends LoadingStateLayout.OnStateChangeListener,
        LoadingStateLayout.OnReloadListener {
    View createEmptyView(Context context);
}

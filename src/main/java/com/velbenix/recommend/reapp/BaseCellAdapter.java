package com.velbenix.recommend.reapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lansavik.majorui.MajorActivity;
import com.lornerex.data.model.AppInfo;
import com.velbenix.recommend.app.AppHelper;

import z.hol.download.core.app.AppDownloadManager;

/**
 * Download action of an app cell: a tap on the callback's app starts, pauses, resumes, installs or
 * opens it (AppHelper.handleAppDownload, source getFrom()); when the callback asks for it, a new
 * download is first confirmed in RaDownloadConfirmFragment.
 */
public class BaseCellAdapter implements View.OnClickListener {

    private final Context context;
    private final AppDownloadManager manager;
    private final PreviewCallback callback;

    public BaseCellAdapter(Context context, AppDownloadManager manager, boolean needRound, @NonNull PreviewCallback callback) {
        this.context = context;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        AppInfo app = callback.getApp();
        if (app == null) {
            return;
        }
        if (callback.needConfirm() && context instanceof MajorActivity
                && manager.findTask(app.getAppId(), app.getType()) == null) {
            RaDownloadConfirmFragment confirm = new RaDownloadConfirmFragment();
            confirm.setApp(app);
            confirm.setConfirmListener(new RaDownloadConfirmFragment.OnConfirmListener() {
                @Override
                public void onConfirmed(View view, Object tag) {
                    AppHelper.handleAppDownload(context, (AppInfo) tag, callback.getFrom());
                }
            });
            confirm.showIn((MajorActivity) context);
        } else {
            AppHelper.handleAppDownload(context, app, callback.getFrom());
        }
    }

    public interface PreviewCallback {
        AppInfo getApp();

        boolean needConfirm();

        int getFrom();

        boolean isEnabled(int tag);
    }
}

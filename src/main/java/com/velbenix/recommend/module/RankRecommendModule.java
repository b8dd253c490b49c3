/*
 * Background module that serves rank-list requests. init caches the application context. Once per
 * instance, it wraps the current tag of the "download" LoadingModule in a DownloadListener by
 * passing that tag to the listener's constructor, then sets the listener back as the tag.
 * openRankList launches RankListActivity from any kind of context.
 */
package com.velbenix.recommend.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lansavik.baseui.framework.BackgroundModule;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.modules.loading.LoadingModule;
import com.lansavik.modules.recommend.RecommendProvider;
import com.velbenix.recommend.reapp.DownloadListener;
import com.velbenix.recommend.reapp.RankListActivity;

public class RankRecommendModule implements BackgroundModule, RecommendProvider {
    private Context appContext;
    private RecommendProvider.Checker callback;

    private DownloadListener feature;

    @Override
    public boolean initModule(Context context) {
        // The application context is kept instead of the one passed in, so the module never holds
        // on to an Activity.
        appContext = context.getApplicationContext();

        // The null check keeps repeated init calls from wrapping the tag again, which would nest
        // one DownloadListener inside another.
        if (feature == null) {
            LoadingModule loadingModule = (LoadingModule) ModuleInjector.getModule(
                    "download",
                    LoadingModule.class
            );
            if (loadingModule != null) { // nothing registers a LoadingModule as "download"
                feature = new DownloadListener(loadingModule.getTag());
                loadingModule.setTag(feature);
            }
        }

        return true;
    }

    @Override
    public boolean openRankList(@NonNull Context context) {
        Intent i = new Intent(context, RankListActivity.class);
        // Starting an Activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android rejects the launch.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
        return true;
    }

    @Override
    public boolean isReady(@NonNull Context context) {
        return appContext != null;
    }

    @Override
    public RecommendProvider.Checker getChecker() {
        return callback;
    }
}

/*
 * Displays the first entry of a cached list of promoted apps as an icon, a name, a description and
 * a download button whose state follows the download manager and the installed packages. After
 * inflation the view hides itself and calls refresh. refresh either binds cached entries or starts
 * a background LoadAdTask, which stores its filtered page in the ads field and binds it on the
 * main thread. While the view is attached, a download listener rebinds on every event it accepts,
 * and a package-change receiver calls refresh so that installed apps drop out of the list.
 * register and unregister are paired with attach and detach.
 */
package com.lansavik.module.applock.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.shua.receiver.PackageChangeReceiver;
import com.velbenix.recommend.app.AppHelper;
import com.velbenix.recommend.model.PageState;
import com.velbenix.recommend.promo.PromoRepository;
import com.velbenix.recommend.view.DownloadActionButton;
import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;

import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.download.core.base.DownloadListener;

/**
 * Shows a single promoted app with a download action.
 */

public class AppAdLayout extends FrameLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView title, detail;
    private DownloadActionButton actionButton;

    private LoadAdTask loadTask;
    /**
     * Paging state shared with LoadAdTask: nextPage gives the page to request, commitPage advances
     * it after a non-empty result, and loaded turns true once the last page was reached, which
     * stops refresh from requesting again.
     */
    private PageState adRequest = new PageState();
    /**
     * refresh prunes this list in place and bindAd always shows element 0, so once the shown app
     * is installed the next entry moves into view.
     */
    private List<AppInfo> ads;
    private AppInfo currentAd;

    private AppDownloadManager downloadManager;
    private Picasso imageLoader;

    private PackageChangeReceiver connector;
    /**
     * Any package event runs refresh, which removes newly installed or incompatible apps before
     * rebinding.
     */
    private PackageChangeReceiver.PackageChangeListener connectorListener = new PackageChangeReceiver.PackageChangeListener() {
        @Override
        public void onPackageEvent(String event, Intent intent) {
            refresh();
        }
    };

    /**
     * Every accepted event rebinds the whole view, so the button state is worked out again through
     * resolveState.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onTaskAdded(long taskId) {
            bindAd();
        }

        @Override
        public void onTaskStarted(long taskId) {
            bindAd();
        }

        @Override
        public void onTaskPaused(long taskId) {
            bindAd();
        }

        @Override
        public void onTaskCompleted(long taskId) {
            bindAd();
        }

        @Override
        public void onTaskCanceled(long taskId) {
            bindAd();
        }

        @Override
        public void onTaskProgress(long taskId, long receivedBytes, long totalBytes) {
            bindAd();
        }

        public void onProgressTick(long taskId, long receivedBytes, long totalBytes) {

        }

        // Only tasks of type 1024 reach the callbacks; an id whose task no longer exists is
        // rejected.
        @Override
        protected boolean accept(long taskId) {
            AppDownloadTask task = downloadManager.getTask(taskId);
            return task != null ? task.getType() == 1024 : false;
        }

        @Override
        public void onTaskError(long taskId, int errorCode) {
            bindAd();
        }

        @Override
        public void onTaskRemoved(long taskId) {
            bindAd();
        }
    };

    public AppAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init core objects for request promotion data
        imageLoader = Picasso.with(context);
        downloadManager = AppDownloadManager.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bind view references
        icon = (ImageView) ViewFinder.findView(this, R.id.icon);
        title = (TextView) ViewFinder.findView(this, R.id.title);
        detail = (TextView) ViewFinder.findView(this, R.id.detail);
        actionButton = (DownloadActionButton) ViewFinder.findView(this, R.id.action);

        // init necessary objects
        actionButton.setOnClickListener(this);

        // The view stays hidden until bindAd has data, so an empty or failed load shows nothing;
        // refresh runs only after the view references are set, because it returns early while icon
        // is null.
        setVisibility(GONE);
        this.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until bindAd has set currentAd.
        if (view.getId() == R.id.action && this.currentAd != null) {
            //handle actionViw click event
            AppHelper.handleAppDownload(this.getContext(), currentAd, 16);
        }
    }

    /**
     * Returns early while a load is running or before inflation has bound icon. Otherwise it
     * filters the cache first: a non-empty result is bound, and an empty one starts a load only if
     * the last page has not been reached and the network is up. For example, a cache holding one
     * app that was just installed becomes empty, so the next page is requested.
     */
    public void refresh() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        // ignore if in loading or running state
        if (TaskUtil.isRunning(loadTask) || icon == null) {
            return;
        }

        // check could use available cached data
        AppHelper.removeIncompatibleApps(context, ads);
        AppHelper.removeInstalledApps(context, ads);
        boolean empty = ads == null || ads.isEmpty();
        if (empty) {
            // not have cached data, maybe need retry
            if (!adRequest.loaded && NetworkUtils.isNetworkAvailable(context)) {
                loadTask = new LoadAdTask();
                loadTask.execute();
            }
        } else {
            bindAd();
        }
    }

    /**
     * Makes the view visible only when there is an entry to show, then binds element 0.
     */
    private void bindAd() {
        if (this.ads == null || ads.isEmpty()) {
            // not have cached data
            return;
        }

        // bind ad data to views
        setVisibility(VISIBLE);
        this.currentAd = ads.get(0);
        imageLoader.load(currentAd.getIconUrl()).placeholder(R.drawable.pic_default_app).into(this.icon);
        title.setText(currentAd.getName());
        detail.setText(currentAd.getDescription());
        DownloadActionButton.DownloadState state = this.resolveState(currentAd);
        actionButton.setState(state);
    }

    /**
     * An installed package, meaning a non-zero checkVersion result, wins and gives OPEN. Otherwise
     * the task's state code is mapped. With no task, an unlisted code or no context, the state is
     * NULL.
     */
    private DownloadActionButton.DownloadState resolveState(AppInfo ad) {
        Context context = this.getContext();
        DownloadActionButton.DownloadState state = DownloadActionButton.DownloadState.NULL;
        if (context != null) {
            AppDownloadTask task = downloadManager.findTask(ad.getAppId(), ad.getType());
            int packageStatus = PackageUtils.checkVersion(context, ad.getPackageName(), 0, false);
            if (packageStatus != 0) {
                state = DownloadActionButton.DownloadState.OPEN;
            } else if (task != null) {
                // map the download manager's state code to the button state
                switch (downloadManager.getState(task.getId())) {
                case -1:
                case 2:
                    state = DownloadActionButton.DownloadState.PAUSE;
                    break;
                case 0:
                case 1:
                case 4:
                    state = DownloadActionButton.DownloadState.DOWNLOADING;
                    break;
                case 3:
                    state = DownloadActionButton.DownloadState.COMPLETE;
                    break;
                default:
                    break;
                }
            }
        }
        return state;
    }

    public void register() {
        Logger.getInstance().info("registerHandler");
        downloadManager.registerListener(downloadListener);

        // A new receiver is created on each attach; unregister releases the most recent one.
        connector = new PackageChangeReceiver(getContext());
        connector.setListener(this.connectorListener);
        connector.register();
    }

    public void unregister() {
        Logger.getInstance().info("unregisterHandler");
        downloadManager.unregisterListener(downloadListener);
        connector.unregister();
    }

    /**
     * doInBackground2 keeps its results in the task's own fields and onPostExecute publishes them
     * to the outer view.
     */
    private class LoadAdTask extends BackgroundTask<Void, Void, Void> {
        List<AppInfo> ads = null;
        boolean endReached = false;

        @Override
        protected Void doInBackground2(Void... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Context context = getContext();
            if (context == null) {
                return null;
            }

            // load app promotion data
            PageResult<AppInfo> result = PromoRepository.getInstance(context)
                .fetchPromoList("onelocker_popup", 0L, 0, adRequest.nextPage(), 50, "appcool");
            if (result == null) {
                return null;
            }

            // A failed result leaves ads null, so nothing is published and the page state does not
            // advance.
            if (!result.isFailed()) {
                AppHelper.removeIncompatibleApps(context, result.items);
                AppHelper.removeInstalledApps(context, result.items);
                ads = result.items;
            }

            if (result.isLastPage()) {
                this.endReached = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // An empty or missing result commits no page and leaves loaded unchanged, so the next
            // refresh asks for the same page again.
            if (getContext() == null || ads == null || ads.size() <= 0) {
                return;
            }

            AppAdLayout.this.ads = ads;
            // The page advances only after a usable result; loaded then records whether that page
            // was the last one.
            adRequest.commitPage();
            adRequest.loaded = this.endReached;
            bindAd();
        }
    }
}

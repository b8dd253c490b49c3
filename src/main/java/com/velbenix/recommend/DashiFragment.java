/*
 * Shows a list of recommended apps and lets the user open, install or download each one.
 * onActivityCreated records the host package name and starts LoadAppsTask. On a worker thread the
 * task builds the list from the server promo list, or from the local master list when the server
 * returns nothing. Back on the caller's side, onAppsLoaded puts the list into a DashiAdapter, but
 * only if the fragment's view is still attached. Each row's action button carries its AppInfo as a
 * tag, and one shared ItemClickListener reads that tag to launch the app, open the market page or
 * drive the shared AppDownloadManager.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseListAdapter;
import com.lansavik.majorui.WebActivity;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.async.ValueTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.modules.recommend.RecommendStats;
import com.lansavik.sta.analytics.ProxyHolder;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.app.MasterListLoader;
import com.velbenix.recommend.model.RecommendItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

import z.hol.download.core.base.DownloadListener;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.loadingstate.view.SimpleAdapterViewWithLoadingState;

/**
 *大师推荐
 */
public class DashiFragment extends MajorFragment {

    /**
     * Picasso instance that DashiAdapter uses to load row icons, with a default drawable shown
     * until each icon arrives.
     */
    private Picasso imageLoader;

    /**
     * List wrapper that switches between the loading view and the content view; it is looked up in
     * onLoadData.
     */
    private SimpleAdapterViewWithLoadingState loadingList;

    /**
     * The task is kept so loadData will not start a second load while one is running, and so
     * onDestroyView can cancel it.
     */
    private LoadAppsTask loadTask;

    /**
     * Package-visible and shared by ItemClickListener and DashiAdapter for every task lookup,
     * download start and restart.
     */
    AppDownloadManager downloadManager;
    /**
     * Host package name; isOwnApp compares each server entry against it so the host app is never
     * recommended to itself.
     */
    private String packageName;

    @Override
    protected int getLayoutId() {
        return R.layout.rec_layout_dashi;
    }

    @Override
    protected void onLoadData() {
        loadingList = (SimpleAdapterViewWithLoadingState) findView(android.R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.setting_dashi);
        // Set before the load task starts: isOwnApp in the background task reads packageName.
        packageName=getActivity().getPackageName();
        // Only one load runs at a time: loadData returns without doing anything while loadTask is
        // still running.
        loadData();

        imageLoader = Picasso.with(getActivity());
        downloadManager = AppDownloadManager.getInstance(getActivity());

    }

    @Override
    public void onLineResult(int requestId, int actionId, Header[] headers, HttpResult result) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the load so it does not update a view that is gone; onAppsLoaded still checks
        // isViewGone for a result that arrives anyway.
        TaskUtil.cancel(loadTask);
    }


    private void loadData() {
        if (!TaskUtil.isRunning(loadTask)) {
            loadTask = new LoadAppsTask();
            loadTask.execute(new Object[0]);
        }
    }

    private boolean isOwnApp(AppInfo item) {
        // A null entry also counts as a match, so the loop in loadApps skips it instead of failing
        // on getPackageName; e.g. host "a.b" and item "a.b" gives true.
        return item == null || packageName.equals(item.getPackageName());
    }

    private class LoadAppsTask extends ValueTask<Object> {

        @Override
        protected Object compute() {
            return loadApps();
        }

        @Override
        protected void onPostExecute(Object data) {
            // compute returns the List<RecommendItem> built by loadApps, so this unchecked cast
            // holds.
            onAppsLoaded((List<RecommendItem>)data);
        }

        @Override
        protected void onPreExecute() {
            loadingList.showLoading();
            super.onPreExecute();
        }

        /**
         * Builds the list on a worker thread. If the server returns entries, the host app is
         * removed and the "com.lansavik.shua.su" entry is placed first, taken from the local master
         * list when the server lacks it. If the server returns nothing, the whole local list is
         * used unfiltered.
         */
        protected List<RecommendItem> loadApps() {
            // On API level 16 and above, one more hard-coded package is also dropped from the
            // server list.
            boolean isJellyBean = Build.VERSION.SDK_INT >= 16;
            List<RecommendItem> results = new java.util.ArrayList<RecommendItem>(32);
            PromoRepository repository = PromoRepository.getInstance(getActivity());
            // Asks for page 1 of the "master_all" list, at most 50 entries.
            PageResult<AppInfo> result = repository.fetchPromoList("master_all",0L,-1,1,50,"appcool");
            List<AppInfo> items = null;
            // A null result or null items leaves items null, which sends the build to the local
            // master list below.
            if (result != null && result.items != null) {
                items = result.items;
            }
            if (items != null && items.size() > 0) {
                boolean hasSuApp = false;
                for (AppInfo item : items) {
                    if (isOwnApp(item)
                            || (isJellyBean && "com.qlauncher".equals(item.getPackageName()))) {
                        continue;
                    }
                    // Tracks whether the server list already holds the fixed package, so the local
                    // list is only consulted when it does not.
                    if (item.getPackageName().equals("com.lansavik.shua.su")) {
                        hasSuApp = true;
                    }
                    results.add(new RecommendItem(item));
                }
                // 列表中没有该应用时，从本地大师列表中补到首位
                if (!hasSuApp && results.size() > 0) {
                    MasterListLoader loader = new MasterListLoader(getActivity());
                    items = loader.loadMasterList();
                    if (items != null) {
                        for (AppInfo item : items) {
                            if (item.getPackageName().equals("com.lansavik.shua.su")) {
                                // Takes the first match only and puts it at index 0, so it shows
                                // as the top row.
                                results.add(0, new RecommendItem(item));
                                break;
                            }
                        }
                    }
                }
            } else {
                MasterListLoader loader = new MasterListLoader(getActivity());
                items = loader.loadMasterList();
                if (items != null) {
                    for (AppInfo item : items) {
                        results.add(new RecommendItem(item));
                    }
                }
            }
            try {
                // Waits 100 ms on the worker thread before returning; an interrupt is only logged
                // and the list is still returned.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results;
        }

        protected void onAppsLoaded(List<RecommendItem> results) {
            // Passes the list on to ValueTask's own onPostExecute before the fragment handles it
            // here.
            super.onPostExecute(results);
            if (isViewGone()) {
                return;
            }
            // The content state is shown before the empty check, so an empty result leaves the
            // content view with no adapter set.
            loadingList.showContent();
            if (results == null || results.isEmpty()) {
                return;
            }
            // Each load builds a new adapter over the new list instead of updating an old one.
            DashiAdapter adapter = new DashiAdapter(
                    getActivity(), results);
            loadingList.setAdapter(adapter);
        }

        private boolean isViewGone() {
            // True when the fragment is detached or being removed, or when its view is missing or
            // has no window token, i.e. is not attached to a window.
            return isDetached() || isRemoving() || getWindowToken() == null;
        }

        private IBinder getWindowToken() {
            View view = getView();
            // Null when there is no view, which isViewGone treats as gone.
            return view != null ? view.getWindowToken() : null;
        }
    }

    /**
     * Handles the action button of every row; getView stores that row's AppInfo in the button tag.
     */
    class ItemClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 已安装则打开，否则跳转市场或下载安装
            AppInfo item = (AppInfo) v.getTag();
            if (item != null) {
                String pkgName = item.getPackageName();
                ProxyHolder.getInstance(RecommendStats.class).onAppClick(pkgName);
                // Any non-zero result from checkVersion counts as installed; the same call decides
                // the button label in getView, so the label matches what a click does.
                boolean installed = PackageUtils.checkVersion(getActivity(),
                        pkgName, 1, false) != 0;
                if (installed) {
                    PackageUtils.launchApp(pkgName, getActivity());
                } else {
                    Context context = getActivity();
                    // When this preference is set, the market path is used and the method returns,
                    // so the download manager is not touched.
                    if (GeneralPrefs.useGooglePlay(context)) {
                        try {
                            // If no activity can handle the market intent, startActivity throws
                            // and the same details page is opened in WebActivity instead.
                            Uri uri = Uri.parse("market://details?id="
                                    + item.getPackageName());
                            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                            context.startActivity(viewIntent);
                        } catch (Exception e) {
                            WebActivity.start(context, String.format(
                                    "http://play.google.com/store/apps/details?id=%s", item.getPackageName()));
                        }
                        return;
                    }
                    // Not yet completed: starts or continues the download and reacts to the code
                    // it returns.
                    if (!DownloadFiles.isCompleted(item, downloadManager)) {
                        switch (DownloadFiles.startDownload(item,
                                downloadManager)) {
                            // Code 1 shows the download toast and records a download stat tagged
                            // "dashi".
                            case 1:
                                showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
                                ProxyHolder.getInstance(RecommendStats.class).onDownload(item.getPackageName(), "dashi");
                                break;
                            // Codes 2 and 4 only show the toast, with no stat.
                            case 2:
                            case 4:
                                showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
                                break;
                            // Code 3 installs from the stored file path, but only when that path
                            // is non-empty, and records an install stat first.
                            case 3: {
                                String dest = DownloadFiles.getFilePath(item, downloadManager);
                                if (!TextUtils.isEmpty(dest)) {
                                    ProxyHolder.getInstance(RecommendStats.class).onInstall(pkgName);
                                    PackageUtils.installApk(getActivity(), dest);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // Completed: the task is looked up by app id and type; if it is missing
                        // nothing happens, otherwise its file is installed, or the download is
                        // restarted when the file is gone.
                        AppDownloadTask task = (AppDownloadTask) downloadManager.findTask(item.getAppId(),item.getType());
                        if (task != null) {
                            String dest = task.getSavePath();
                            File file = null;
                            if (!TextUtils.isEmpty(dest)) {
                                file = new File(dest);
                            }
                            if (file != null && file.exists()) {
                                ProxyHolder.getInstance(RecommendStats.class).onInstall(pkgName);
                                PackageUtils
                                        .installApk(getActivity(), dest);
                            } else {
                                DownloadFiles.restartDownload(item, downloadManager);
                                showToast(R.string.tip_file_deleted_and_redownload);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the views of one row; getView stores it as the row's tag so recycled rows skip the
     * findView lookups.
     */
    class ViewHolder {

        ImageView icon;

        TextView title;

        TextView downloadCount;

        TextView desc;

        TextView actionButton;

        TextView size;


        public void bindViews(View view) {
            icon = (ImageView) ViewFinder.findView(view, R.id.icon);
            title = (TextView) ViewFinder.findView(view, R.id.title);
            downloadCount = (TextView) ViewFinder.findView(view,
                    R.id.down_count);
            size = (TextView) ViewFinder.findView(view,
                    R.id.size);
            desc = (TextView) ViewFinder.findView(view, R.id.desc);
            actionButton = (TextView) ViewFinder.findView(view, R.id.action);
        }
    }

    private class DashiAdapter extends BaseListAdapter {

        /**
         * Any download event for an accepted task redraws the whole list.
         */
        private DownloadListener downloadListener = new DownloadListener() {

            @Override
            protected boolean accept(long taskId) {
                AppDownloadTask task = (AppDownloadTask) downloadManager.getTask(taskId);
                // Only tasks whose app type is 1024 are accepted; an unknown task id gives null
                // and is rejected.
                return task != null ? task.getAppInfo().getType() == 1024 : false;
            }

            @Override
            public void onTaskStarted(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskPaused(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onRedownload(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskRemoved(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskCompleted(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskProgress(long taskId, long downloadSize, long fileSize) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskError(long taskId, int errorCode) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onWaiting(long taskId) {
                DashiAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onTaskSizeChanged(long taskId, long downloadSize, long fileSize) {
                DashiAdapter.this.notifyDataSetChanged();
            }
        };

        private DashiAdapter(Context context, List<RecommendItem> results) {
            super(context, results);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The click listener is attached only when a row is first inflated; recycled rows keep
            // it, and the tag set below points it at the current item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rec_item_dashi,null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
                holder.actionButton.setOnClickListener(clickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // items is the list handed to BaseListAdapter through the constructor.
            AppInfo item = ((RecommendItem) items.get(position)).getItem();

            imageLoader.load(item.getIconUrl()).placeholder(R.drawable.pic_default_app)
                    .into(holder.icon);
            holder.title.setText(item.getName());
            holder.downloadCount.setText(getString(R.string.installed_capacity, item.getInstallCount(getActivity())));
            holder.desc.setText(item.getDescription());
            holder.size.setText(item.getSizeText());

            boolean installed = PackageUtils.checkVersion(getActivity(), item.getPackageName(), 1,
                            false) != 0;
            if (installed) {
                holder.actionButton.setText(R.string.download_action_open);
            } else {
                holder.actionButton.setText(R.string.download_action_install);
            }
            // ItemClickListener reads this tag, so it must be updated on every bind or a recycled
            // row would act on its old item.
            holder.actionButton.setTag(item);


            return convertView;
        }


    }

    /**
     * One listener instance serves every row; as a field initialiser it exists before getView
     * first runs.
     */
    private ItemClickListener clickListener = new ItemClickListener();

}

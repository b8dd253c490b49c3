/*
 * Shows a list of tool apps in a RecyclerView and reacts to clicks by launching, resuming,
 * installing or downloading them. Loading goes through reload(true) from AbsPromoFragment. This
 * class supplies fetchItems, which picks the promo key from the host package, and onItemsLoaded,
 * which creates or refills the RecommendAdapter. Progress is posted on the event bus as
 * MoreToolsLoadingEvent (type, flag) pairs: (1,1) when loading begins, (4,2) when offline at
 * start, (2,1) when items arrive and (3,2) when none do. The fragment registers with the bus and a
 * PackageChangeReceiver in onActivityCreated and releases both in onDestroyView. Between those
 * calls, download events redraw the rows, package changes reload, and regained connectivity
 * retries after an error.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.baseui.adapter.OnItemClickListener;
import com.lansavik.majorui.WebActivity;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.modules.download.DownloadEvent;
import com.lansavik.modules.recommend.AdditionTool;
import com.lansavik.modules.recommend.RecommendMarker;
import com.lansavik.modules.recommend.RecommendModule;
import com.lansavik.modules.recommend.RecommendStats;
import com.lansavik.shua.receiver.PackageChangeReceiver;
import com.lansavik.sta.analytics.ProxyHolder;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.adapter.RecommendAdapter;
import com.velbenix.recommend.model.RecommendItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.io.File;
import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class MoreToolsFragment extends AbsPromoFragment implements PackageChangeReceiver.PackageChangeListener, LoadingStateLayout.ReloadingListener {

    /**
     * Only read by onEmptyReload, which does nothing while this is null.
     */
    private LoadingStateHandler refreshListener;
    private SimpleViewWithLoadingState loadingView;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    /**
     * PackageChangeReceiver whose listener is this fragment, so both package events and
     * connectivity changes arrive here.
     */
    private PackageChangeReceiver netMonitor;

    private AppDownloadManager downloadManager;

    @Override
    protected int getLayoutId() {
        return R.layout.rec_layout_tools;
    }

    @Override
    protected void onLoadData() {
        loadingView = (SimpleViewWithLoadingState) findView(R.id.grid);
        // The RecyclerView is the data view held inside the loading-state wrapper, which swaps it
        // with the loading, empty and error views.
        recyclerView = (RecyclerView) loadingView.getDataView();
        setTitleRes(R.string.title_toolbox);
        getActivity();
        loadingView.setEmptyText(getString(R.string.empty_tools));
        loadingView.setErrorText(getString(R.string.loading_net_error));
        loadingView.setReloadingListener(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        downloadManager = AppDownloadManager.getInstance(getActivity());
        setupView();
        // Offline at start: rows already in an adapter stay visible; otherwise the error view is
        // shown, and its reload calls onErrorReload.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            reload(true);
        } else {
            if (adapter != null && adapter.getItemCount() > 0) {
                loadingView.showContent();
            } else {
                loadingView.showError();
            }
            postLoadingEvent(4, 2);
        }
        ProxyHolder.getInstance(RecommendStats.class).onToolsShown();
        // The monitor must be created before it is started, and stopNetMonitor in onDestroyView
        // depends on it being set here.
        createNetMonitor();
        startNetMonitor();
        // Registration lets onDownloadEvent receive posts; onDestroyView unregisters it again.
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopNetMonitor();
        // Detaches and drops the adapter, so the first onItemsLoaded after the view is rebuilt
        // creates a fresh one.
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
        BusHelper.getBus().unregister(this);
    }

    private void postLoadingEvent(int type, int flag) {
        BusHelper.getBus().post(new RecommendModule.MoreToolsLoadingEvent(type, flag));
    }

    @Override
    protected void setupView() {
        // Also called before every retry, so each attempt shows the loading view and posts the
        // (1,1) start event.
        loadingView.showLoading();
        postLoadingEvent(1, 1);
    }

    @Override
    protected void loadContent() {
        loadingView.showContent();
    }

    @Override
    protected List<AppInfo> fetchItems() {
        PromoRepository repository = PromoRepository.getInstance(getActivity());
        String key = null;
        // The promo key depends on the host package: "superuser_moretools" for
        // com.lansavik.superuser, otherwise "andromaster_moretools1". Up to 100 entries are fetched.
        if (getActivity().getPackageName().equals("com.lansavik.superuser")) {
            key = "superuser_moretools";
        } else {
            key = "andromaster_moretools1";
        }
        PageResult<AppInfo> result = repository.fetchPromoList(key,0L,-1,1,100,"appcool");
        // Null when the request fails or the page has no item list.
        return result != null && result.items != null ? result.items : null;
    }

    @Override
    protected void onItemsLoaded(List<RecommendItem> items) {
        // The first non-empty result creates, attaches and installs the adapter; later results
        // only replace its items.
        if (items != null && !items.isEmpty()) {
            if (adapter == null) {
                adapter = new RecommendAdapter(getActivity(), items);
                adapter.attach();
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(itemClickListener);
            } else {
                adapter.setItems(items);
            }
            postLoadingEvent(2, 1);
        } else {
            // An empty or failed result shows the empty view only when nothing is displayed, so
            // rows from an earlier load stay visible.
            if (adapter == null || adapter.getItemCount() == 0) {
                loadingView.showEmpty();
            }
            postLoadingEvent(3, 2);
        }
    }

    private void stopNetMonitor() {
        netMonitor.unregister();
    }

    private void createNetMonitor() {
        netMonitor = new PackageChangeReceiver(getActivity());
        netMonitor.setListener(this);
    }

    private void startNetMonitor() {
        netMonitor.register();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View itemView, int position) {
            if (adapter != null) {
                RecommendMarker element = adapter
                        .getElement(position);
                if (element != null) {
                    if (element instanceof RecommendItem) {
                        AppInfo item = ((RecommendItem) element)
                                .getItem();
                        String packageName = item.getPackageName();
                        // A non-zero checkVersion result counts as installed, and the app is then
                        // launched directly.
                        boolean installed = PackageUtils.checkVersion(
                                getActivity(), packageName, 0, false) != 0;
                        if (installed) {
                            PackageUtils.launchApp(packageName,
                                    getActivity());
                        } else {
                            installOrOpen(position, item);
                        }
                        // The click stat is recorded for both branches, with the row position and
                        // the package.
                        ProxyHolder.getInstance(RecommendStats.class)
                                .onToolClick(position, packageName);
                    } else if (element instanceof AdditionTool) {
                        Intent intent = ((AdditionTool) element)
                                .getIntent();
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // 无法启动时忽略
                        }
                    }
                }
            }
        }
    };

    /**
     * Bus subscriber: any download event redraws every row, as long as the adapter exists.
     */
    @com.squareup.otto.Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectivityChanged(boolean noConnectivity, NetworkInfo info) {
        // Retries only when connectivity comes back and the view is in its error state, so content
        // that is already showing is not reloaded.
        if (!noConnectivity && loadingView != null && loadingView.isError()) {
            setupView();
            reload(true);
        }
    }

    /**
     * Marks the item as type 1024 before the DownloadFiles lookups, which read it. Then, in order:
     * re-download a completed download whose file is gone, resume an unfinished task, open the
     * market, or start the download.
     */
    private void installOrOpen(int position, AppInfo item) {
        item.setSourceType(1024);
        int buttonId = R.string.dialog_btn_try_immeditaly;
        // A completed download whose file still exists falls through to the market and install
        // path below.
        if (DownloadFiles.isCompleted(item, downloadManager)) {
            // 已经下载完成，但文件已不存在时重新下载
            File destFile = new File(DownloadFiles.getFilePath(item, downloadManager));
            if (!destFile.exists()) {
                DownloadFiles.restartDownload(item, downloadManager);
                showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
                return;
            }
        } else if (DownloadFiles.hasTask(item, downloadManager)) {
            DownloadFiles.resumeTask(item, downloadManager);
            showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
            return;
        }
        Context context = getActivity();
        // When this preference is set, the market page is opened, or the web page if startActivity
        // throws, and nothing is downloaded.
        if (GeneralPrefs.useGooglePlay(context)) {
            try {
                Uri uri = Uri.parse("market://details?id=" + item.getPackageName());
                Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                context.startActivity(viewIntent);
            } catch (Exception e) {
                WebActivity.start(context, String.format(
                        "http://play.google.com/store/apps/details?id=%s", item.getPackageName()));
            }
            return;
        }
        // Still not completed: starts the download; the else branch installs the completed file
        // from its task's save path.
        if (!DownloadFiles.isCompleted(item, downloadManager)) {
            switch (DownloadFiles.startDownload(item,
                    downloadManager)) {
                // Code 1 shows the toast and records a download stat tagged "tools"; codes 2 and 4
                // only show the toast.
                case 1:
                    showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
                    ProxyHolder.getInstance(RecommendStats.class).onDownload(item.getPackageName(), "tools");
                    break;
                case 2:
                case 4:
                    showToast(getString(R.string.dw__download_app_tip, item.getDisplayName()));
                    break;
                // Code 3 installs from the stored path when it is non-empty, and records no stat
                // here.
                case 3: {
                    String dest = DownloadFiles.getFilePath(item, downloadManager);
                    if (!TextUtils.isEmpty(dest)) {
                        PackageUtils.installApk(getActivity(), dest);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            AppDownloadTask task = (AppDownloadTask) downloadManager.findTask(item.getAppId(),item.getType());
            if (task != null) {
                String dest = task.getSavePath();
                PackageUtils.installApk(getActivity(), dest);
            }
        }
    }

    @Override
    public void onErrorReload() {
        // A retry shows the loading view first, then falls back to the error view when there is
        // still no network.
        setupView();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            reload(true);
        } else {
            loadingView.showError();
        }
    }

    @Override
    public void onEmptyReload() {
        if (refreshListener != null) {
            refreshListener.onEmptyReload();
        }
    }

    @Override
    public void onPackageEvent(String packageName, Intent intent) {
        // Any package change reloads the whole list.
        reload(true);
    }
}

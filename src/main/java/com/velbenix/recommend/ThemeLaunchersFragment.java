/*
 * Shows theme launchers as a three-column staggered grid of images. A tap either reports that the
 * theme is installed or offers to download it. onLoadData wires the loading, empty and
 * network-error views to a LoadingStateHandler, which also takes the layout's reload callbacks.
 * onActivityCreated logs the open, shows the loading view and calls reload(true), then creates and
 * registers a PackageChangeReceiver, while fetchItems and onItemsLoaded supply and render the
 * list. A reconnection while the error view is up, and any package event, trigger another reload,
 * and onDestroyView unregisters the receiver and drops the adapter.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.baseui.adapter.OnItemClickListener;
import com.lansavik.majorui.WebActivity;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.majorui.BottomSlideDialog;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.lansavik.modules.recommend.RecommendTracker;
import com.lansavik.shua.receiver.PackageChangeReceiver;
import com.lansavik.sta.analytics.ProxyHolder;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.adapter.EmptyStateCallback;
import com.velbenix.recommend.adapter.LauncherAdapter;
import com.velbenix.recommend.model.RecommendItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.io.File;
import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class ThemeLaunchersFragment extends AbsPromoFragment implements PackageChangeReceiver.PackageChangeListener, LoadingStateLayout.ReloadingListener {

    /**
     * Layout that switches between loading, empty, error and data views; its data view is the
     * RecyclerView below.
     */
    private SimpleViewWithLoadingState loadingLayout;
    /**
     * Replaced on every non-null load result and set to null in onDestroyView, which the click
     * listener checks before using it.
     */
    private LauncherAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared download manager used to look up, resume, pause and start theme download tasks.
     */
    private AppDownloadManager downloadManager;

    @Override
    protected int getLayoutId() {
        return R.layout.rec_layout_lanucher;
    }

    @Override
    protected void onLoadData() {
        // Must run first, since every later step reads loadingLayout or the RecyclerView taken
        // from it.
        loadingLayout = (SimpleViewWithLoadingState) findView(R.id.grid);
        recyclerView = (RecyclerView) loadingLayout.getDataView();

        downloadManager = AppDownloadManager.getInstance(getActivity());
        LoadingStateViews.setupLoadingView(getActivity(), loadingLayout);
        LoadingStateViews.setupEmptyListView(getActivity(), loadingLayout);
        LoadingStateViews.setupNetworkErrorView(getActivity(), loadingLayout);
        // The handler drives the empty view and its action button, and it also serves the layout's
        // reload callbacks through onErrorReload and onEmptyReload.
        stateChangedListener = new LoadingStateHandler(getActivity(), loadingLayout.getEmptyView());
        stateChangedListener.setEmptyActionEnabled(true);
        stateChangedListener.setEmptyCallback(new EmptyStateCallback(getActivity()));
        loadingLayout.setOnStateChangedListener(stateChangedListener);
        loadingLayout.setReloadingListener(this);
        loadingLayout.setEmptyText(getString(R.string.empty_theme));

        recyclerView.setHasFixedSize(false);
        // Three columns, and the divider decoration below is given the same count of 3 with a 2 dp
        // gap, so the two counts must change together.
        RecyclerView.LayoutManager layout = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new GridItemDividerDecoration(DensityUtils.dipToPx(getActivity(), 2.0F), 3));

        // No item animator, so a replaced adapter shows its items at once.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Optional "from" argument passed to the tracker; it stays null when there are no
        // arguments or no such key.
        String from = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey("from")) from = args.getString("from");
        ProxyHolder.getInstance(RecommendTracker.class).onOpen(from);

        // Shows the loading view before reload(true) starts fetching.
        setupView();
        reload(true);

        // The receiver is created here and registered right after. The order matters because
        // startNetworkMonitor and isDetachedOrGone both dereference networkMonitor.
        currentWindowToken();
        startNetworkMonitor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the receiver registered in onActivityCreated, then drops the adapter so that
        // later clicks are ignored.
        isDetachedOrGone();
        adapter = null;
    }

    @Override
    protected void setupView() {
        loadingLayout.showLoading();
    }

    @Override
    protected void loadContent() {
        loadingLayout.showContent();
    }

    @Override
    protected List<AppInfo> fetchItems() {
        final PromoRepository repository = PromoRepository.getInstance(getActivity());
        // Asks the repository for promo apps with fixed arguments; a null result yields a null
        // list rather than an empty one.
        PageResult<AppInfo> result = repository.fetchPromoList("rootmob_lanucher", 0, -1, 1, 50, "appcool");

        List<AppInfo> appList = null;
        if (result != null) {
            appList = result.items;
        }
        return appList;
    }

    @Override
    protected void onItemsLoaded(List<RecommendItem> recommend) {
        // A non-null list always replaces the adapter. A null list shows the empty view only when
        // nothing was loaded before; if an adapter already exists, its items stay on screen.
        if (recommend != null) {
            adapter = new LauncherAdapter(getActivity(), recommend);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else if (adapter == null) {
            loadingLayout.showEmpty();
        }
    }

    @Override
    public void onErrorReload() {
        // Both reload callbacks are delegated to the handler built in onLoadData.
        stateChangedListener.onErrorReload();
    }

    @Override
    public void onEmptyReload() {
        stateChangedListener.onEmptyReload();
    }

    public void onLoadEnd() {

    }

    private LoadingStateHandler stateChangedListener;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps are ignored once the adapter is gone. Items with an empty package name do
            // nothing and are not tracked.
            if (adapter != null) {
                RecommendItem item = adapter.getItem(position);
                String packageName = item.getItem().getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    // A non-zero result from checkVersion shows the already-installed toast, and
                    // zero opens the download dialog; the click is tracked either way.
                    int state = PackageUtils.checkVersion(getActivity(), packageName, 1, false);
                    if (state != 0) {
                        showToast(R.string.dw__tip_theme_installed);
                    } else {
                        showDownloadDialog(item);
                    }
                    ProxyHolder.getInstance(RecommendTracker.class).onItemClick(position, packageName);
                }
            }
        }
    };

    private PackageChangeReceiver networkMonitor;

    private void isDetachedOrGone() {
        networkMonitor.unregister();
    }

    /**
     * Creates the receiver and makes this fragment its listener for the connectivity and package
     * callbacks below.
     */
    private void currentWindowToken() {
        networkMonitor = new PackageChangeReceiver(getActivity());
        networkMonitor.setListener(this);
    }

    private void startNetworkMonitor() {
        networkMonitor.register();
    }

    @Override
    public void onConnectivityChanged(boolean disconnect, NetworkInfo info) {
        // Only reloads when the connection is back and the error view is showing.
        if (!disconnect && loadingLayout != null && loadingLayout.isNetworkError()) {
            setupView();
            reload(true);
        }
    }

    @Override
    public void onPackageEvent(String packageName, Intent intent) {
        // Any package event reloads the whole list, without showing the loading view first.
        reload(true);
    }


    /**
     * Opens the dialog only when the app has no download task, or when its download is complete
     * and the file still exists. Otherwise it acts on the task and returns.
     */
    private void showDownloadDialog(RecommendItem item) {
        int buttonText;
        final AppInfo app = item.getItem();
        // Tags the AppInfo as a theme (type 1034) before any download lookup, so the tasks that
        // follow carry it.
        app.setSourceId(1034);
        // The OK button text is always this string; no branch below changes it.
        buttonText = R.string.dialog_btn_try_immeditaly;
        // Example: a completed task whose APK was deleted is paused and shows the download toast,
        // and an unfinished task is resumed with the same toast, so neither case reaches the
        // dialog.
        if (DownloadFiles.isCompleted(app, downloadManager)) {
            File apk = new File(DownloadFiles.getTaskUrl(app, downloadManager));
            if (!apk.exists()) {
                DownloadFiles.pauseTask(app, downloadManager);
                showToast(getString(R.string.dw__download_app_tip, app.getTitle()));
                return;
            }
        } else if (DownloadFiles.hasTask(app, downloadManager)) {
            DownloadFiles.resumeTask(app, downloadManager);
            showToast(getString(R.string.dw__download_app_tip, app.getTitle()));
            return;
        }

        BottomSlideDialog dialog = new BottomSlideDialog(getActivity(), getActivityTitleBar());
        dialog.setTitle(item.getName());
        dialog.setMessage(app.getDescription());
        dialog.setOkButton(getString(buttonText), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context cxt = getActivity();
                // When a market is available, its store page is opened and no local download
                // happens. If starting that activity throws, the Play Store web page opens in
                // WebActivity instead.
                if (GeneralPrefs.isMarketAvailable(cxt)) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
                        cxt.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ex) {
                        WebActivity.start(cxt, String.format("http://play.google.com/store/apps/details?id=%s", app.getPackageName()));
                    }
                } else {
                    // Without a market, an incomplete download is started and its result code
                    // picks the toast. Code 1 also records a download event, 2 and 4 show the
                    // download tip, 3 shows the completed tip, and other codes show nothing.
                    if (!DownloadFiles.isCompleted(app, downloadManager)) {
                        switch (DownloadFiles.startDownload(app, downloadManager)) {
                            case 1:
                                showToast(getString(R.string.dw__download_app_tip, app.getTitle()));
                                ProxyHolder.getInstance(RecommendTracker.class).onDownload(app.getPackageName(), "theme");
                                break;
                            case 2:
                            case 4:
                                showToast(getString(R.string.dw__download_app_tip, app.getTitle()));
                                break;
                            case 3:
                                showToast(getString(R.string.dw__download_app_completed_tip, app.getTitle()));
                                break;
                        }
                    } else {
                        // A completed download is installed from the task's file path; nothing
                        // happens if the task can no longer be found.
                        AppDownloadTask task = (AppDownloadTask) downloadManager.findTask(app.getAppId(), app.getType());
                        if (task != null) {
                            String apkFile = task.getFilePath();
                            PackageUtils.installApk(getActivity(), apkFile);
                        }
                    }
                }
            }
        });
        // The cancel button only records the dismissal and leaves the download untouched.
        dialog.setCancelButton(getString(R.string.dialog_btn_next_time), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyHolder.getInstance(RecommendTracker.class).onDismiss(app.getPackageName());
            }
        });
        dialog.setCheckVisible(false);
        dialog.setAssociateText(getString(R.string.dialog_tip_install_need_app) + app.getTitle());
        dialog.show();
    }

}

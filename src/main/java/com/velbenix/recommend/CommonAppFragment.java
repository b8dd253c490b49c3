/*
 * Base for paged, endless app lists in a RecyclerView that may sit inside a loading-state wrapper.
 * onActivityCreated finds the list and attaches a LoadMoreHelper and the reload listener. It lets
 * the subclass build and bind its adapter through setupViews and bindAdapter, starts the first
 * load when the adapter has no items, and registers a package-change receiver. Each load runs
 * AppLoadTask, which asks requestPage for pager.nextPage() off the main thread and prunes
 * incompatible and installed apps, then appends the results and advances the PageState on the main
 * thread. Package changes prune the shown items again and reload when none remain.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.majorui.ToastHelper;
import com.lansavik.shua.receiver.PackageChangeReceiver;
import com.velbenix.recommend.app.AppHelper;
import com.velbenix.recommend.app.LoadMoreHelper;
import com.velbenix.recommend.model.PageState;

import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public abstract class CommonAppFragment extends MajorFragment
        implements LoadMoreHelper.LoadMoreListener, LoadingStateLayout.OnReloadListener {
    /**
     * Set only when the R.id.list view is a SimpleViewWithLoadingState; every state change below
     * checks it for null.
     */
    protected SimpleViewWithLoadingState b;
    protected RecyclerView c;

    private PageState pager = new PageState();
    private BaseRecyclerAdapter adapter;
    private LoadMoreHelper scrollHelper;
    /**
     * A negative limit means no cap and lets scrolling load more pages; a non-negative one caps
     * each page and turns onLoadMore off.
     */
    private int itemLimit = -1;
    private boolean toastEnabled = true;
    private AppLoadTask loadTask;
    private PackageChangeReceiver updateMonitor;

    protected abstract PageResult<AppInfo> requestPage(int pageIndex);

    protected abstract void setupViews();

    @Override
    protected int getLayoutId() {
        return R.layout.rec_layout_common_app;
    }

    /**
     * Subclasses call this from setupViews; loadApps and the load task read the adapter without
     * null checks.
     */
    protected void bindAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        c.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View list = ViewFinder.findView(getRootView(), R.id.list);
        if (list instanceof SimpleViewWithLoadingState) {
            b = (SimpleViewWithLoadingState) list;
            c = (RecyclerView) b.getDataView();
        } else {
            c = (RecyclerView) list;
        }

        scrollHelper = new LoadMoreHelper(c, this);

        if (b != null) {
            b.setReloadingListener(this);
        }

        setupViews();

        // When the adapter already has items, the first load is skipped and the page state is
        // kept.
        if (adapter == null || adapter.isEmpty()) {
            pager.reset();
            loadApps();
        }

        startUpdateMonitor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskUtil.cancel(loadTask);
        stopUpdateMonitor();
    }

    private void startUpdateMonitor() {
        // Registered once per view and unregistered in onDestroyView, alongside cancelling the
        // load task.
        updateMonitor = new PackageChangeReceiver(getContext());
        updateMonitor.setListener(updateListener);
        updateMonitor.register();
    }

    private void stopUpdateMonitor() {
        updateMonitor.unregister();
    }

    private PackageChangeReceiver.PackageChangeListener updateListener = new PackageChangeReceiver.PackageChangeListener() {
        @Override
        public void onPackageEvent(String packData, Intent intent) {
            onAppsUpdated();
        }
    };

    @Override
    public void onEmptyAction() {
        loadApps();
    }

    @Override
    public void onReload() {
        loadApps();
    }

    protected void loadApps() {
        Context ctx = getContext();
        if (ctx != null) {
            // A request made while a load is running only shows a toast, so pages are fetched one
            // at a time.
            if (TaskUtil.isRunning(loadTask)) {
                showMessage(R.string.rec_loading);
            } else {
                // Must run only after bindAdapter, since adapter.getItems() is read directly.
                Logger.getInstance().info((Object) ("loadApps nextPage " + pager.nextPage() + " noMoreData " + pager.loaded + " size " + adapter.getItems().size()));
                // Once the last page has been seen, nothing more is requested. Offline, an empty
                // list shows the network-error view and a non-empty one only a toast.
                if (!pager.loaded) {
                    if (NetworkUtils.isConnected(ctx)) {
                        loadTask = new AppLoadTask();
                        loadTask.execute((Void[]) null);
                    } else if (adapter.isEmpty()) {
                        if (b != null) {
                            b.showNetworkError();
                        }
                    } else {
                        showMessage(R.string.mj_no_connection);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (itemLimit < 0) {
            loadApps();
        }
    }

    private void onAppsUpdated() {
        Logger.getInstance().info((Object) "updateApps");
        Context ctx = getContext();
        // Removes newly incompatible or installed apps from the shown items in place, then
        // redraws; if that leaves the list empty, another page is requested.
        if (ctx != null && adapter.getItems() != null) {
            AppHelper.removeIncompatibleApps(ctx, adapter.getItems());
            AppHelper.removeInstalledApps(ctx, adapter.getItems());
            adapter.notifyDataSetChanged();

            if (adapter.isEmpty()) {
                loadApps();
            }
        }
    }

    private void showMessage(int res) {
        Context ctx = getContext();
        // Toasts are skipped when toastEnabled is false or the fragment has no context.
        if (ctx != null && toastEnabled) {
            ToastHelper.showToast(ctx, ctx.getString(res));
        }
    }

    private class AppLoadTask extends BackgroundTask<Void, Void, Void> {
        List<AppInfo> items = null;
        boolean noMoreData = false;
        boolean advancePage = true;

        @Override
        protected void onPreExecute() {
            // The full-screen loading state appears only while the list is empty; later pages load
            // beneath the existing items.
            if (adapter.isEmpty() && b != null) {
                b.showLoading();
            }
        }

        @Override
        protected Void doInBackground2(Void... params) {
            // Lowers this worker thread's priority so the request does not compete with the UI
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Context ctx = getContext();
            if (ctx != null) {
                // A null or failed result leaves items null, which onPostExecute treats as a
                // failed load; the last-page flag is still read from any non-null result.
                PageResult<AppInfo> result = requestPage(pager.nextPage());
                if (result != null) {
                    if (!result.isFailed()) {
                        AppHelper.removeIncompatibleApps(ctx, result.items);
                        AppHelper.removeInstalledApps(ctx, result.items);

                        if (itemLimit < 0) {
                            items = result.items;
                        } else {
                            items = new ArrayList<>();
                            // With a limit, for example itemLimit 3 and 20 items returned, only 3
                            // are kept and advancePage becomes false, so the next load asks for
                            // the same page again.
                            for (int i = 0; i < result.items.size() && i < itemLimit; i++) {
                                items.add(result.items.get(i));
                            }
                            if (result.items.size() > 1) {
                                advancePage = false;
                            }
                        }
                    }
                    if (result.isLastPage()) {
                        noMoreData = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Context ctx = getContext();
            if (ctx != null) {
                if (b != null) {
                    b.showData();
                }

                // A failed page leaves the page index and loaded flag unchanged, so a retry
                // requests the same page; a page the filters emptied still moves on.
                if (items != null && items.isEmpty()) {
                    if (advancePage) {
                        pager.commitPage();
                    }
                    pager.loaded = noMoreData;
                }
                // For example, a page of 10 remaining after pruning is appended, the page is
                // committed and loaded is set from the last-page flag. With no items and an empty
                // adapter, the empty view shows when online and the network-error view when
                // offline.
                if (items != null && items.size() > 0) {
                    adapter.addAll(items);
                    if (advancePage) {
                        pager.commitPage();
                    }
                    pager.loaded = noMoreData;
                } else if (adapter.isEmpty()) {
                    if (b != null) {
                        if (NetworkUtils.isConnected(ctx)) {
                            b.showEmpty();
                        } else {
                            b.showNetworkError();
                        }
                    }
                } else if (items == null) {
                    // Only a failed load with items already on screen gets this toast; a page
                    // emptied by pruning while items exist shows nothing.
                    showMessage(R.string.rec_load_fail);
                }
            }
        }
    }
}

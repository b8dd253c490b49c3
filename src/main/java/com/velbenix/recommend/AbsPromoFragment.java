/*
 * Base for screens that load a list of recommended apps on a background task and hand it to
 * subclasses. onActivityCreated fetches the recommend module's filter, registers a connectivity
 * receiver with this fragment as listener, and applies an optional "title" argument to the action
 * bar. reload and loadIfNeeded start PromoLoadTask, whose start calls setupView and onLoadStart.
 * Its background step turns fetchItems into filtered RecommendItems, and the result reaches
 * loadContent and onItemsLoaded only while the view is still attached. onDestroyView unregisters
 * the receiver and cancels any running task.
 */
package com.velbenix.recommend;

import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.lornerex.data.model.AppInfo;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.async.ParamTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.modules.recommend.RecommendModule;
import com.lansavik.shua.receiver.ConnectivityReceiver;
import com.velbenix.recommend.app.AppHelper;
import com.velbenix.recommend.model.RecommendItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public abstract class AbsPromoFragment extends MajorFragment implements ConnectivityReceiver.ConnectivityListener {
    private RecommendModule.Filter appFilter;
    private PromoLoadTask loadTask;
    private ConnectivityReceiver promoLoader;

    protected abstract void setupView();

    protected abstract void loadContent();

    protected abstract List<AppInfo> fetchItems();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing module leaves appFilter null, in which case buildItems keeps every fetched
        // item.
        RecommendModule module = (RecommendModule) ModuleInjector.getModule("recommend", RecommendModule.class);
        if (module != null) {
            appFilter = module.getFilter();
        }

        promoLoader = new ConnectivityReceiver(getActivity());
        promoLoader.setListener(this);
        promoLoader.register();

        if (getArguments() != null && getArguments().containsKey("title")) {
            String title = getArguments().getString("title");
            ActionBar bar = getSupportActionBar2();
            if (bar != null && title != null) {
                bar.setTitle(title);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a late task from working against a destroyed view; onLoaded also checks
        // the view itself.
        promoLoader.unregister();
        TaskUtil.cancel(loadTask);
    }

    @Override
    public void onLineResult(int statusCode, int errorCode, Header[] headers, HttpResult result) {

    }

    public void reload(boolean forceReload) {
        loadIfNeeded(forceReload);
    }

    protected void loadIfNeeded(boolean forceReload) {
        // At most one load runs at a time: a call made while the task is still running starts
        // nothing.
        if (!TaskUtil.isRunning(loadTask)) {
            loadTask = new PromoLoadTask();
            loadTask.execute();
        }
    }

    protected List<RecommendItem> buildItems() {
        List<AppInfo> items = fetchItems();
        // Returns null when fetchItems does; otherwise one RecommendItem for each AppInfo the
        // filter accepts, so 5 fetched items with 2 rejected yield a list of 3.
        List<RecommendItem> list = null;
        if (items != null) {
            list = new ArrayList<>(items.size());
            for (AppInfo item : items) {
                if (appFilter != null && !appFilter.accept(item)) continue;
                list.add(new RecommendItem(item));
            }
        }
        return list;
    }

    protected void onItemsLoaded(List<RecommendItem> items) {

    }

    protected void onLoadStart() {

    }

    private class PromoLoadTask extends ParamTask<Void, Void, List<RecommendItem>> {
        @Override
        protected void onResult(List<RecommendItem> result, Exception ex) {
            onLoaded(result, ex);
        }

        @Override
        protected List<RecommendItem> computeInBackground(Void... params) {
            List<RecommendItem> items = buildItems();
            // Compatibility and installed-app pruning run off the main thread after filtering, on
            // the list buildItems returned.
            AppHelper.removeIncompatibleApps(getActivity(), items);
            AppHelper.removeInstalledApps(getActivity(), items);
            return items;
        }

        @Override
        protected void onStart() {
            // Runs before the background work, so subclasses can prepare their views and show
            // progress first.
            setupView();
            onLoadStart();
        }

        protected void onLoaded(List<RecommendItem> items, Exception ex) {
            // A load that finishes after the fragment is detached, removed or out of its window is
            // dropped, so subclasses are not handed results for a view that is gone.
            if (!isDetachedOrGone()) {
                loadContent();
                onItemsLoaded(items);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled load still calls loadContent, without the attachment check and without
            // calling onItemsLoaded.
            loadContent();
        }
    }

    private boolean isDetachedOrGone() {
        // A null window token means the root view is missing or not attached to a window.
        return isDetached() || isRemoving() || currentWindowToken() == null;
    }

    private IBinder currentWindowToken() {
        View view = getView();
        if (view != null) {
            return view.getWindowToken();
        }
        return null;
    }
}

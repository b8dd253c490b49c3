/*
 * Loads one page of apps, through a PageLoader when one is set or else through a fixed promo list
 * request, and shows it in a RecyclerView wrapped by a loading-state view. Each successful
 * response is either filtered on a background ListLoadTask and shown from that task's result, or
 * shown directly. The loading view switches between loading, content, empty and error states
 * depending on whether the adapter already has items.
 */
package com.velbenix.recommend.reapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.modules.recommend.loader.PageLoader;
import com.velbenix.recommend.R;
import com.velbenix.recommend.promo.PromoRepository;
import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;

import java.util.List;

import org.apache.http.Header;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class SimpleRaListFragment extends MajorFragment {

    private int listType;

    private RecyclerView dataList;
    private RecomListAdapter listAdapter;

    private SimpleViewWithLoadingState loadingView;
    private ListLoadTask listTask;
    private PageLoader pageLoader;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoad(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ra__layout_app_list;
    }

    @Override
    protected void onLoadData() {
        loadingView = ViewFinder.findView(getRootView(), R.id.list);
        dataList = (RecyclerView) loadingView.getDataView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded) {
            loadList();
        }
    }

    protected void onReload() {
        loadList();
    }

    /**
     * A configured PageLoader replaces the fixed request; both pass getLineHandler as the
     * callback.
     */
    protected void loadList() {
        if (pageLoader != null) {
            pageLoader.load(getLineHandler());
        } else {
            PromoRepository.getInstance(getActivity()).fetchPromoListAsync("cleaner_launcher", 0L,
                    -1, 1, 16, "appcool", getLineHandler());
        }
    }

    /**
     * Without a PageLoader this is always true, so every successful response goes through the
     * background filter unless a filter task is still running.
     */
    protected boolean hasMorePages() {
        return pageLoader != null ? pageLoader.hasMore() : true;
    }

    @Override
    public void onStart(int id) {
        // The loading state appears only over an empty list, so a reload keeps existing rows
        // visible.
        if (listAdapter == null || listAdapter.isEmpty()) {
            loadingView.showLoading();
        }
    }

    @Override
    public void onDestroy() {
        TaskUtil.cancelIfActive(listTask);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int id, int code, Header[] headers, HttpResult result) {
        super.onSuccess(id, code, headers, result);
        PageResult response = (PageResult) result.getValue();
        if (response != null) {
            // While a ListLoadTask is still running, the new items are shown unfiltered and
            // listTask is cleared, so the running task's onResult discards its output.
            if (hasMorePages() && !TaskUtil.isRunning(listTask)) {
                listTask = new ListLoadTask(getActivity(), response.items);
                listTask.execute();
            } else {
                listTask = null;
                showList(response.items);
            }
        }
    }

    @Override
    public void onFailure(int taskId, int code, Header[] headers, HttpResult result, Throwable e) {
        if (listAdapter == null || listAdapter.isEmpty()) {
            loadingView.showError();
        }
    }

    private void showList(List<AppInfo> data) {
        loadingView.showContent();
        if (listAdapter == null) {
            listAdapter = new RecomListAdapter(getActivity(), data, listType);
            dataList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                    .VERTICAL, false));
            dataList.setAdapter(listAdapter);
            listAdapter.registerListener();
        } else {
            listAdapter.setItems(data);
        }
        // Checked after content is shown, so an update that leaves no rows switches to the empty
        // state.
        if (listAdapter == null || listAdapter.isEmpty()) {
            loadingView.showEmpty();
        }
    }

    private class ListLoadTask extends BaseSearchTask<AppInfo> {
        public ListLoadTask(Context context, List<AppInfo> rawData) {
            super(context, rawData);
        }

        @Override
        protected AppInfo mapItem(AppInfo appItem) {
            return appItem;
        }

        @Override
        protected void onResult(List<AppInfo> data, Exception e) {
            super.onResult(data, e);
            // Only the task that listTask currently points to may update the list; a task replaced
            // or cleared in onSuccess drops its result.
            if (listTask == this) {
                showList(data);
            }
        }
    }
}

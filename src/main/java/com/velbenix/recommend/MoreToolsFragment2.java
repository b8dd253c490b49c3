/*
 * Shows a three-column grid of recommended apps, fetched 50 at a time from the promo repository
 * under a key taken from the "recKey" argument, or "cleaner_moretools" if that is missing.
 * LoadMoreHelper watches the RecyclerView and calls onLoadMore, and the error view calls
 * onErrorReload; both go through loadData. loadData shows a toast while a task runs, stops once
 * sortState.loaded is set, and asks for a connection when offline. Otherwise it starts
 * RecommendLoadTask, which fetches and filters the next page in the background and appends it to
 * the shared adapter. sortState then advances the page only after a success and marks the list
 * finished at the last page.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.majorui.ToastHelper;
import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.app.AppHelper;
import com.velbenix.recommend.app.LoadMoreHelper;
import com.velbenix.recommend.model.PageState;
import com.velbenix.recommend.promo.PromoRepository;

import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class MoreToolsFragment2 extends MajorFragment  implements LoadMoreHelper.LoadMoreListener,LoadingStateLayout.ReloadingListener {
    private SimpleViewWithLoadingState loadingView;
    private RecyclerView recyclerView;
    /**
     * Three columns, the same count given to the divider decoration in onLoadData.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * 分页加载加载器实体对象
     */
    private LoadMoreHelper recommendPresenter;
    /**
     * 加载的类型（key）
     */
    private String recommendKey;
    /**
     * 分页加载的状态实体
     */
    private PageState sortState = new PageState();
    private AppListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.ar__layout_more_tools2;
    }

    @Override
    protected void onLoadData() {
        loadingView = (SimpleViewWithLoadingState) ViewFinder.findView(getRootView(), R.id.list);
        recyclerView = (RecyclerView) loadingView.getDataView();
        // Binds paging to this RecyclerView; the helper calls onLoadMore on this fragment.
        recommendPresenter = new LoadMoreHelper(recyclerView, this);
        loadingView.setReloadingListener(this);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts empty and is set up front, so each page is appended to it and
        // onPreExecute can test isEmpty.
        adapter = new AppListAdapter(getActivity(), new ArrayList<>(), R.layout.rec_item_grid_app);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDividerDecoration(DensityUtils.dipToPx(getActivity(), 8f), 3));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.ar__title_master_recom);
        if (adapter != null) {
            // The adapter listener is registered here and unregistered in onDestroyView, so it is
            // held only while the view exists.
            adapter.registerListener();
        }
        //从bundle中获取服务器加载推荐数据的key
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("recKey")) {
             recommendKey=bundle.getString("recKey");
        }
        // An absent or empty argument falls back to the default key.
        if (TextUtils.isEmpty(recommendKey)) {
            recommendKey="cleaner_moretools";
        }

        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.unregisterListener();
        }
        // Cancels an unfinished page load when the view goes away.
        TaskUtil.cancel(loadTask);
    }

    @Override
    public void onEmptyReload() {

    }

    @Override
    public void onErrorReload() {
        loadData();
    }

    private void loadData() {
        Context context = getContext();
        if (context != null) {
            // A second request while a page is loading only shows a toast, so scroll callbacks
            // cannot start overlapping loads.
            if (TaskUtil.isRunning(loadTask)) {
                ToastHelper.showToast(context, getString(R.string.rec_loading));
            } else if (!sortState.loaded) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadTask = new RecommendLoadTask();
                    loadTask.execute((Void[]) null);
                } else {
                    ToastHelper.showToast(context, getString(R.string.mj_no_connection));
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * 分页加载任务
     */
    private RecommendLoadTask loadTask;

    /**
     * 请求服务器获取推荐数据task
     */
    private class RecommendLoadTask extends BackgroundTask<Void, Void, Void> {

        List<AppInfo> results = null;
        boolean reachedEnd = false;

        @Override
        protected void onPreExecute() {
            // The full loading view appears only for the first page; later pages load behind the
            // rows already shown.
            if (adapter.isEmpty()) {
                loadingView.showLoading();
            }
        }

        @Override
        protected Void doInBackground2(Void... objects) {
            Context context = getContext();
            if (context != null) {
                PromoRepository repository = PromoRepository.getInstance(context);
                // Requests the next page of 50. The page number only advances via commitPage after
                // a successful result, so a failed page is asked for again.
                PageResult<AppInfo> result = repository.fetchPromoList(recommendKey,0L,-1,sortState.nextPage(),50,"appcool");
                if (result != null) {
                    if (!result.isFailed()) {
                        results = result.items;
                        // Incompatible and already installed apps are removed before display, so a
                        // page can shrink, even to empty, and still be committed.
                        AppHelper.removeIncompatibleApps(getActivity(),results);
                        AppHelper.removeInstalledApps(getActivity(), results);
                    }
                    // The last-page flag is recorded even for an error result, but it only takes
                    // effect alongside a successful page.
                    if (result.isLastPage()) {
                        reachedEnd = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Context context = getContext();
            if (context != null) {
                loadingView.showContent();
                // A non-null list counts as success even when filtering left it empty, so the page
                // still advances.
                if (results != null) {
                    adapter.addAll(results);
                    sortState.commitPage();
                    sortState.loaded = reachedEnd;
                } else {
                    // A failed first page shows the error view, whose reload calls loadData; a
                    // failed later page shows a toast and keeps the rows, and the same page is
                    // requested next time.
                    if (adapter.isEmpty()) {
                        loadingView.showError();
                    } else {
                        ToastHelper.showToast(context, getString(R.string.rec_load_fail));
                    }
                }
            }
        }
    }



}

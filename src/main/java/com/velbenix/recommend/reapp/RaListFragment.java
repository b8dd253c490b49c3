/*
 * Reusable app list for one category key taken from the fragment arguments. It requests the promo
 * list and, when a bank key is given, a banner list through PromoRepository. Replies arrive in
 * onSuccess: page results are either shown at once or first passed through a ListLoader,
 * and a reply carrying AppItems puts a WrappedAppItem at the top. showList owns the adapter, keeps
 * that top item across list replacements, and switches the loading view between its content,
 * empty, loading and error states.
 */
package com.velbenix.recommend.reapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.ActivityStartCallback;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.majorui.view.DividerDrawable;
import com.lansavik.majorui.view.DividerItemDecoration;
import com.velbenix.recommend.R;
import com.velbenix.recommend.model.AppItem;
import com.velbenix.recommend.model.WrappedAppItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/**
 * 可重用列表
 */
public class RaListFragment extends MajorFragment implements ActivityStartCallback, LoadingStateLayout.OnReloadListener {

    protected String categoryKey;
    protected String bankKey;
    protected int from;
    protected String title;
    protected int rankCategory = -1;
    protected boolean startOnCreated = false;

    private SimpleViewWithLoadingState loadingView;
    private RecyclerView recyclerView;
    private RecomListAdapter adapter;
    private ListLoader listLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lazy loading is turned off; in this class, loading then starts in onActivityCreated when
        // the "startOnCreated" argument is true.
        setLazyLoad(false);
        Bundle b = getArguments();
        if (b != null) {
            // Missing arguments keep their defaults: from becomes 0, racate falls back to -1 like
            // the field, and a missing startOnCreated means nothing is requested on creation.
            from = b.getInt("from");
            categoryKey = b.getString("pkey");
            bankKey = b.getString("bankey");
            rankCategory = b.getInt("racate", -1);
            startOnCreated = b.getBoolean("startOnCreated");
            title = b.getString("title");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ra__layout_app_list;
    }

    @Override
    protected void onLoadData() {
        loadingView = (SimpleViewWithLoadingState) ViewFinder.findView(getRootView(), R.id.list);
        recyclerView = (RecyclerView) loadingView.getDataView();
        loadingView.setReloadingListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty or absent key falls back to "cleaner_launcher".
        if (TextUtils.isEmpty(categoryKey)) {
            categoryKey = "cleaner_launcher";
        }

        if (!TextUtils.isEmpty(title)) {
            // The title is applied only when one was passed and an action bar exists.
            ActionBar bar = getSupportActionBar2();
            if (bar != null) {
                bar.setTitle(title);
            }
        }

        if (startOnCreated) {
            requestList();
            requestBankList();
        }
    }

    @Override
    protected void onLazyLoad() {
        requestList();
        requestBankList();
    }

    @Override
    public void onActivityStart(Activity activity) {
        // Coming back to the activity refreshes the existing adapter; before the first list
        // arrives, there is nothing to refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void requestList() {
        PromoRepository.getInstance(getActivity())
                .fetchPromoListAsync(categoryKey,
                        0L,
                        rankCategory,
                        1,
                        50,
                        "appcool",
                        getLineHandler());
    }

    protected void requestBankList() {
        // The second request is skipped entirely when no bank key was passed.
        if (!TextUtils.isEmpty(bankKey)) {
            PromoRepository.getInstance(getActivity())
                    .fetchBannersAsync(bankKey, getLineHandler());
        }
    }

    /**
     * Returning false sends page results straight to showList without a ListLoader; subclasses can
     * override this.
     */
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Reload and retry request only the main list, never the bank list.
     */
    @Override
    public void onReload() {
        requestList();
    }

    @Override
    public void onEmptyAction() {
        requestList();
    }

    @Override
    public void onStart(int cate) {
        // The loading indicator appears only while nothing is displayed, so a refresh keeps the
        // current rows visible.
        if (adapter == null || adapter.isEmpty())
            loadingView.showLoading();
    }

    @Override
    public void onDestroy() {
        TaskUtil.cancelIfActive(listLoader);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int requestCode, int statusCode, Header[] headers, HttpResult result) {
        super.onSuccess(requestCode, statusCode, headers, result);
        if (requestCode == 100101 || requestCode == 100104) {
            PageResult pageInfo = (PageResult) result.getTypedValue();
            if (pageInfo != null) {
                // A page result is shown directly when auto-load is off or a ListLoader is already
                // running; otherwise a new ListLoader converts it and shows it when done.
                if (!isAutoLoadEnabled() || TaskUtil.isActive(listLoader)) {
                    listLoader = null;
                    showList(pageInfo.items);
                } else {
                    listLoader = new ListLoader(getActivity(), pageInfo.items);
                    listLoader.execute();
                }
            }
        } else if (requestCode == 100106) {
            // Only the first AppItem is used. It is wrapped so it can sit in the AppInfo list,
            // either as the whole list when no adapter or no rows exist yet or inserted at position 0.
            List<AppItem> appItems = (List<AppItem>) result.getTypedValue();
            if (appItems != null && !appItems.isEmpty()) {
                AppItem item = appItems.get(0);
                WrappedAppItem appInfo = new WrappedAppItem(item);
                if (adapter == null || adapter.isEmpty()) {
                    List<AppInfo> list = new ArrayList<>();
                    list.add(appInfo);
                    showList(list);
                } else {
                    adapter.addItem(0, appInfo);
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int statusCode, Header[] headers, HttpResult result, Throwable throwable) {
        // The error state is shown only when no rows are on screen, so a failed refresh leaves
        // existing content in place.
        if (adapter == null || adapter.isEmpty())
            loadingView.showError();
    }

    private void showList(List<AppInfo> list) {
        loadingView.showContent();
        // A null list becomes an empty one, which ends in the empty state below.
        if (list == null) {
            list = new ArrayList<>(16);
        }

        if (adapter == null) {
            // First call: the adapter, a vertical layout and an 8dp divider decoration are set up
            // once, then the adapter is initialised.
            adapter = new RecomListAdapter(getActivity(), list, from);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            int padding = DisplayHelper.dpToPx(8.0F);
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    new DividerDrawable(0, padding), true, true));
            adapter.registerListener();
        } else {
            if (!adapter.isEmpty()) {
                // A WrappedAppItem at the top is carried into the new list, so replacing [W, a, b]
                // with [c, d] gives [W, c, d].
                AppInfo item = (AppInfo) adapter.getItem(0);
                // headerView上出现的是AppItem，而不是AppInfo
                if (item instanceof WrappedAppItem) {
                    List<AppInfo> tempList = null;
                    if (null != list) {
                        tempList = new ArrayList<>(list.size() + 1);
                        tempList.add(item);
                        tempList.addAll(list);
                    } else {
                        tempList = new ArrayList<>(1);
                        tempList.add(item);
                    }
                    list = tempList;
                }
            }
            adapter.setItems(list);
        }

        // The empty state replaces the content when the final list has no rows.
        if (adapter == null || adapter.isEmpty())
            loadingView.showEmpty();
    }

    private class ListLoader extends BaseSearchTask<AppInfo> {

        public ListLoader(Context context, List<AppInfo> items) {
            super(context, items);
        }

        @Override
        protected AppInfo mapItem(AppInfo item) {
            return item;
        }

        @Override
        protected void onResult(List<AppInfo> items, Exception ex) {
            super.onResult(items, ex);
            // The exception is not checked here; the latest loader's list goes to showList, where
            // a null list still ends in the empty state.
            if (listLoader == this) {
                showList(items);
            }
        }
    }
}

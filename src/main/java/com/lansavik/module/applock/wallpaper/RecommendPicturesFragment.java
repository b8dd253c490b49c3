/*
 * Loads recommended wallpapers page by page through ApiClient and shows them in a two-column
 * staggered grid wrapped in a SimpleViewWithLoadingState. The first successful page creates
 * RecommendWallpaperAdapter and ends the loading state. Later pages, requested through the
 * adapter's load-more callback, are appended. The page field advances from each response's pageNo,
 * so every loadPage call asks for the next unseen page; responses arrive in onRequestSuccess and
 * onRequestFailure, where only id 4 is handled.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lornerex.data.model.PageResult;
import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.BaseLoadMoreAdapter;
import com.lansavik.module.applock.api.ApiClient;

import org.apache.http.Header;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class RecommendPicturesFragment extends MajorFragment {

    //列表控件
    private RecyclerView recyclerView;
    //控制加载视图
    private SimpleViewWithLoadingState loadingView;
    //列表适配器
    private RecommendWallpaperAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_wallpaper;
    }

    @Override
    protected void onLoadData() {
        Resources res = getResources();

        //初始化2个控件
        loadingView = (SimpleViewWithLoadingState) findView(R.id.grid);
        // The RecyclerView is the data view owned by loadingView, so the loading, empty and error
        // states are shown in place of the list.
        recyclerView = (RecyclerView) loadingView.getDataView();

        //给loadingView设置3个 View
        LoadingStateViews.setupLoadingView(getActivity(), loadingView);
        LoadingStateViews.setupEmptyListView(getActivity(), loadingView);
        LoadingStateViews.setupNetworkErrorView(getActivity(), loadingView);

        //监听控件的状态 然后进行处理
        View errorView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_hot_empty_view, null, false);
        LoadingStateHandler loadingStateHandler = new LoadingStateHandler(getActivity(), errorView);
        loadingView.setOnStateChangedListener(loadingStateHandler);
        //设置自定义的error View
        loadingView.setErrorView(errorView);

        findView(R.id.root_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current value of page; failures leave it unchanged, so the
                // failed page is requested again.
                loadingView.startLoading();
                loadPage();
            }
        });

        recyclerView.setHasFixedSize(false);
        StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        //设置item布局 简单尺寸设置
        recyclerView.addItemDecoration(new GridItemDividerDecoration(res.getDimensionPixelSize(
                R.dimen.wallpaper_grid_space), 2));
        recyclerView.setItemAnimator(null);

    }

    /**
     * The next page to request; it starts at 1 and becomes pageNo + 1 after each non-null result.
     */
    int page = 1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state is entered before the first request, and it lasts until showWallpapers
        // or the failure handler ends it.
        cancelLineRequest();
        loadPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter means the next successful response after the view is recreated
        // builds a fresh adapter and attaches it again.
        adapter = null;
        page = 1;
    }

    //设置为loadingState
    protected void cancelLineRequest() {
        loadingView.startLoading();
    }

    //设置为finish
    protected void showContent() {
        loadingView.stopLoading();
    }

    protected void loadPage() {
        // Always passes "rate" and the current page; the outcome returns through the listener to
        // onRequestSuccess or onRequestFailure.
        ApiClient.getInstance(getActivity()).getWallpapers("rate", page, getLineHandler());
    }

    protected void showWallpapers(PageResult<WallpaperInfo> items) {
        if (items != null) {
            // Whether an adapter exists decides between the first page and a later one: the first
            // page creates and attaches the adapter, and later pages append to it.
            if (adapter == null) {
                //设置适配器的时候 终止了状态显示 展示列表
                adapter = new RecommendWallpaperAdapter(recyclerView, this, items.items);
                adapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                        WallpaperInfo wallpaper = adapter.getItem(position);
                        // Wallpapers without a small cover are not opened.
                        if (wallpaper != null && wallpaper.isHasSmallCover()) {
                            //拿到图片直接传过去进行显示
                            ImageView imageView = ((RecommendWallpaperAdapter.WallpaperViewHolder) holder).picture;
                            Bitmap futureImage = null;
                            // When the cell's drawable is a BitmapDrawable, its bitmap is handed
                            // to the show screen; otherwise null is passed.
                            if (imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
                                futureImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            }

                            //显示Activity
                            WallpaperShowActivity.launch(getActivity(), wallpaper, futureImage);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);

                //添加加载更多监听
                adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadPage();
                    }
                });
                showContent();//为finish状态
            } else {
                // The trailing loading item is removed before appending so it does not end up in
                // the middle of the list.
                adapter.removeLoadingItem();
                //添加网络获取的Datas
                adapter.addItems(items.items);
                adapter.notifyDataSetChanged();
                showContent();
            }
            if (items.isLastPage()) {
                // A last page hides the adapter's loading footer.
                adapter.hideLoading();
            }
        } else if (adapter == null) {
            loadingView.showEmpty();
        } else {
            adapter.showLoadError();
        }
    }

    @Override
    public void onSuccess(int id, int statusCode, Header[] headers, HttpResult response) {
        super.onSuccess(id, statusCode, headers, response);
        switch (id) {
            //获取壁纸列表
            case 4:
                //回调过来就是 PageResult
                if (response != null) {
                    PageResult<WallpaperInfo> items = (PageResult<WallpaperInfo>) response.getValue();
                    showWallpapers(items);
                    if (items != null) {
                        // Example: a response with pageNo 2 sets page to 3, so the next load-more
                        // request asks for page 3.
                        page = items.pageNo + 1;
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int id, int statusCode, Header[] headers, HttpResult response, Throwable t) {
        super.onFailure(id, statusCode, headers, response, t);
        switch (id) {
            //获取壁纸列表
            case 4: {
                // Failures leave page unchanged, so the root_tip retry requests the same page
                // again.
                if (adapter != null) {
                    adapter.showLoadError();
                    break;
                }
                loadingView.stopLoading();
                loadingView.showError();
                break;
            }
        }
    }
}

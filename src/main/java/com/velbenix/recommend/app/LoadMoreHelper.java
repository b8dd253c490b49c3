/*
 * Calls a LoadMoreListener when a RecyclerView driven by a LinearLayoutManager stops or settles
 * near its end. The constructor attaches the scroll listener at once, so the view must not be
 * null.
 */
package com.velbenix.recommend.app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表加载更多的辅助类
 */
public class LoadMoreHelper {

    private RecyclerView recyclerView;

    private LoadMoreListener loadMoreListener;

    public LoadMoreHelper(RecyclerView views, LoadMoreListener loadMoreListener) {
        this.recyclerView = views;
        this.loadMoreListener = loadMoreListener;
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids qualify; any other layout
            // manager never triggers a load.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                if (state == RecyclerView.SCROLL_STATE_IDLE
                        || state == RecyclerView.SCROLL_STATE_SETTLING) {
                    int totalItemCount = llm.getItemCount();
                    int position = llm.findLastVisibleItemPosition();
                    // Fires when the last visible position is within the final three items: with
                    // 20 items, position 17 or later triggers. Repeated scrolling near the end
                    // fires again each time, and an empty list (last visible -1) also fires.
                    if (position >= totalItemCount - 3) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        }
    }
}

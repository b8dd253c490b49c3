/*
 * Adds an infinite-scroll footer to a RecyclerView adapter whose subclasses supply the normal
 * rows. A scroll listener waits for the list to reach its bottom, then appends a null entry to the
 * shared items list, which getItemViewType maps to the loading footer, and calls the
 * OnLoadMoreListener. The caller later drops that footer with removeLoadingItem, which also clears
 * the loading flag so the next bottom reach can fire again, or reports failure with showLoadError
 * so a tap on the footer retries. Grid and staggered layouts are adjusted so the footer spans the
 * full width.
 */
package com.lansavik.module.applock.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansavik.module.applock.R;

import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller: the adapter adds and removes the null footer in this same list.
     */
    private List<T> items;
    /**
     * True from the moment a footer is added until removeLoadingItem; while it is set, reaching
     * the bottom again requests nothing.
     */
    private boolean loading = false;
    private OnLoadMoreListener listener;
    /**
     * Set each time a footer holder is created; showLoadError and hideLoading act on this holder.
     */
    private LoadingViewHolder loadingHolder;
    /**
     * Non-null only when the list uses a staggered grid; used at bind time to make the footer span
     * all columns.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;

    public BaseLoadMoreAdapter(RecyclerView recyclerView, List<T> items) {
        this.items = items;
        setupLayoutManager(recyclerView);
        attachScrollListener(recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Removes whatever entry is last, so the footer must still be last when this runs; on an empty
     * list it throws IndexOutOfBoundsException. After removal the size equals the old footer
     * index, e.g. 11 entries with the footer at 10 leave size 10, which is the index notified.
     */
    public void removeLoadingItem() {
        loading = false;
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
    }
    /**
     * Hides the footer's spinner and text and drops the listener, so later scrolls to the bottom
     * add no footer and request nothing; the null checks cover a footer holder never created.
     */
    public void hideLoading() {
        if (loadingHolder != null && loadingHolder.progressBar != null
                && loadingHolder.errorText != null) {
            loadingHolder.progressBar.setVisibility(View.GONE);
            loadingHolder.errorText.setVisibility(View.GONE);
        }
        listener = null;
    }

    /**
     * Does nothing until a footer holder exists. The retry tap acts only while a listener is still
     * set; it restores the spinner and calls onLoadMore again without adding a footer, since the
     * existing one is still in the list.
     */
    public void showLoadError() {
        if (loadingHolder != null) {
            loadingHolder.progressBar.setVisibility(View.GONE);
            loadingHolder.errorText.setText(R.string.loading_error2);
            loadingHolder.errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        loadingHolder.progressBar.setVisibility(View.VISIBLE);
                        loadingHolder.errorText.setText(R.string.loading);
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Direction 1 is downward; false means the list cannot scroll further down, which counts as
     * having reached the bottom.
     */
    private boolean canScrollDown(RecyclerView view) {
        return ViewCompat.canScrollVertically(view, 1);
    }

    private void setupLayoutManager(RecyclerView view) {
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Normal rows (type 0) take one span and the footer takes all of them, e.g. 3
                    // spans on a three-column grid, so it sits alone on its row.
                    return getItemViewType(position) == 0 ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) manager;
        }
    }

    private void attachScrollListener(RecyclerView view) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll callback at the bottom, so the loading flag keeps one
                // bottom reach from requesting several pages; with no listener nothing is added.
                if (!canScrollDown(recyclerView) && !loading) {
                    if (listener != null) {
                        loading = true;
                        // The null element becomes the footer through getItemViewType; after the
                        // add it sits at index size - 1, which is the position notified.
                        items.add(null);
                        notifyItemInserted(items.size() - 1);
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading footer
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = createItemViewHolder(parent);
        } else {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
            // Remembered so showLoadError and hideLoading can reach the footer's views.
            viewHolder = loadingHolder = new LoadingViewHolder(cellView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindItemViewHolder(holder, position);
        } else {
            // The span lookup applies only to GridLayoutManager, so on a staggered grid the footer
            // gets full-span layout params instead.
            if (staggeredLayoutManager != null) {
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                loadingHolder.loadingLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView errorText;
        public LinearLayout loadingLayout;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
            errorText = (TextView) view.findViewById(R.id.tv_loading);
            loadingLayout = (LinearLayout) view.findViewById(R.id.lly_loading);
        }
    }
}

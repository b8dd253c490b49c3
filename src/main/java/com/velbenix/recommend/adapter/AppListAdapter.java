/*
 * Binds a mixed list of apps and decorator views into a RecyclerView, each app row having a
 * download action button that reflects its task or install state. getItemViewType maps
 * DecoratorItem to -2, TypedItem to its own type and anything else to -1, and createHolder and
 * bindHolder switch on the same codes. A DownloadListener redraws the whole list on download
 * events for tasks whose app type is 1024, from registerListener until unregisterListener, so
 * callers pair the two. Button taps resolve the holder's current position and hand the app, with
 * the source given to setSource, to AppHelper.
 */
package com.velbenix.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lornerex.data.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.general.util.Logger;
import com.velbenix.recommend.R;
import com.velbenix.recommend.app.AppHelper;
import com.velbenix.recommend.view.DownloadActionButton;
import z.hol.download.core.base.DownloadListener;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter {

    /**
     * Passed to AppHelper on button taps and written to the register logs; it is 0 until setSource
     * is called.
     */
    private int source;
    /**
     * Layout for app rows; the constructor falls back to rec_item_app when given 0.
     */
    private int itemLayoutId;
    private AppDownloadManager downloadManager;
    protected Picasso imageLoader;
    /**
     * Every callback calls notifyDataSetChanged, so progress and speed events rebind every visible
     * row, not just the affected one.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        protected boolean accept(long id) {
            // Returns true only for existing tasks whose AppInfo type is 1024; a missing task
            // returns false.
            AppDownloadTask task = (AppDownloadTask) downloadManager.getTask(id);
            return task != null ? task.getAppInfo().getType() == 1024 : false;
        }

        @Override
        public void onTaskPaused(long id) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskResumed(long id) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskCompleted(long id) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskError(long id, int errorCode) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskCanceled(long id) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskProgress(long id, long progress, long total) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onStateChanged(long id, int status) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskRemoved(long id) {
            AppListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onSpeedChanged(long id, long total, long speed) {
            AppListAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both RecyclerView entry points delegate to createHolder and bindHolder, which assume the
        // holders are BaseViewHolder instances.
        bindHolder((BaseViewHolder)holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppListAdapter(Context cxt, List<Object> datas, int layoutId) {
        super(cxt, datas);
        imageLoader = Picasso.with(cxt);
        downloadManager = AppDownloadManager.getInstance(cxt);
        if (layoutId != 0) itemLayoutId = layoutId;
        else itemLayoutId = R.layout.rec_item_app;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public int getItemViewType(int position) {
        // Decorators are checked first, and an object that is neither a decorator nor a TypedItem,
        // such as an AppInfo, becomes an app row of type -1.
        Object item = getItem(position);
        if (item instanceof DecoratorItem) return -2;
        else if (item instanceof TypedItem) return ((TypedItem) item).type;
        else return -1;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Only -2 and -1 build holders; any other TypedItem type returns null here.
        switch (viewType) {
            case -2:
                View view = inflater.inflate(R.layout.rec_item_decorator, parent, false);
                holder = new BaseViewHolder(view);
                break;
            case -1:
                View itemView = inflater.inflate(itemLayoutId, parent, false);
                AppViewHolder item = new AppViewHolder(itemView);
                holder = item;
                // The tap listener is attached once per holder and looks up its position at click
                // time, so recycled holders need no new listener.
                if (item.actionButton != null)
                    item.actionButton.setOnClickListener(new ItemClickListener(holder));
                break;
        }
        return holder;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == -1) bindAppItem((AppViewHolder) holder, position);
        else if (type == -2) {
            // A view can have only one parent, so the decorator view is detached from any earlier
            // holder. It is then added full-width to this holder's item view after that view's old
            // children are cleared.
            DecoratorItem top = (DecoratorItem) getItem(position);
            if (top.view.getParent() instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) top.view.getParent();
                group.removeView(top.view);
            }
            ViewGroup.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup itemView = (ViewGroup) holder.itemView;
            itemView.removeAllViews();
            itemView.addView(top.view, lps);
        }
    }

    private void bindAppItem(AppViewHolder holder, int position) {
        // Rows whose item is not an AppInfo are left unbound.
        if (getItem(position) instanceof AppInfo) {
            AppInfo app = (AppInfo) getItem(position);
            String downCount = AppHelper.getDownloadCountText(context, app.getDownloadCount());
            String appSize = app.getSizeText();

            if (holder.title != null) holder.title.setText(AppHelper.trimToNull(app.getTitle()));
            if (holder.downloadCount != null) holder.downloadCount.setText(downCount);
            if (holder.size != null) holder.size.setText(appSize);
            if (holder.detail != null) holder.detail.setText(AppHelper.trimToNull(app.getDetail()));
            if (holder.rating != null) holder.rating.setRating(app.getRating());
            if (holder.icon != null) {
                imageLoader.load(app.getIconUrl())
                        .placeholder(R.drawable.pic_default_app).into(holder.icon);
            }

            // With no task and no install, the button stays NULL with zero progress.
            int progress = 0;
            DownloadActionButton.DownloadState state = DownloadActionButton.DownloadState.NULL;
            AppDownloadTask task = (AppDownloadTask) downloadManager.findTask(app.getAppId(), app.getType());
            if (task != null) { // 下载任务已经存在
                int status = downloadManager.getStatusCode(task.getStatus());
                long cur = task.getDownloadedSize();
                long total = task.getTotal();
                // A negative downloaded size is clamped to 0 before progress is computed from the
                // total and the current size.
                if (cur < 0) cur = 0;
                progress = AppDownloadManager.computeProgress(total, cur);
                // Status 0, 1 and 4 show DOWNLOADING, -1 and 2 show PAUSE, 3 shows COMPLETE, and
                // any other code leaves NULL. Example: status 2 with 30 of 100 bytes downloaded
                // shows PAUSE with progress computed from those two figures.
                switch (status) {
                    case 0:
                    case 1:
                    case 4:
                        state = DownloadActionButton.DownloadState.DOWNLOADING;
                        break;
                    case 3:
                        state = DownloadActionButton.DownloadState.COMPLETE; // 已下载完成
                        break;
                    case -1:
                    case 2:
                        state = DownloadActionButton.DownloadState.PAUSE;
                        break;
                }
            } else {
                // The install check runs only when no task exists, so an installed app with a
                // leftover task shows the task state instead of OPEN.
                if (PackageUtils.checkVersion(context, app.getPackageName(), 0, false) != 0) { // 已安装
                    state = DownloadActionButton.DownloadState.OPEN;
                }
            }
            if (holder.actionButton != null) {
                holder.actionButton.setState(state);
                holder.actionButton.setProgress(progress);
            }
        }
    }

    /**
     * Adds the listener to the shared manager; a matching unregisterListener call stops the
     * list-wide rebinding.
     */
    public void registerListener() {
        downloadManager.addListener(downloadListener);
        Logger.getInstance().info((Object) ("register " + source));
    }

    public void unregisterListener() {
        downloadManager.removeListener(downloadListener);
        Logger.getInstance().info((Object) ("unregister " + source));
    }

    private class ItemClickListener implements View.OnClickListener {

        final RecyclerView.ViewHolder holder;

        ItemClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the position at click time, not at bind time. NO_POSITION means the holder no
            // longer maps to an item, so the tap is dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Object item = getItem(position);
            if (item instanceof AppInfo) {
                AppInfo app = (AppInfo) item;
                // Items that are not AppInfo ignore the tap.
                AppHelper.handleAppDownload(context, app, source);
            }
        }
    }

    /**
     * Items of this class supply their own view type, but createHolder builds holders only for -1
     * and -2.
     */
    public static class TypedItem {
        public int type;
    }

    /**
     * Wraps a ready-made view that is shown as a full-width row of type -2.
     */
    public static class DecoratorItem {
        public View view;
    }

    /**
     * bindAppItem and createHolder skip any of these fields that are null.
     */
    static class AppViewHolder extends BaseViewHolder {
        RatingBar rating;
        ImageView icon;
        TextView title;
        TextView downloadCount;
        TextView size;
        TextView detail;
        DownloadActionButton actionButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) ViewFinder.findView(itemView, R.id.icon);
            title = (TextView) ViewFinder.findView(itemView, R.id.title);
            downloadCount = (TextView) ViewFinder.findView(itemView, R.id.download_count);
            size = (TextView) ViewFinder.findView(itemView, R.id.size);
            detail = (TextView) ViewFinder.findView(itemView, R.id.detail);
            actionButton = (DownloadActionButton) ViewFinder.findView(itemView, R.id.action);
            rating = (RatingBar) ViewFinder.findView(itemView, R.id.rating);
        }
    }

}

/*
 * Backs a list of download rows, each showing an app's icon, name, state text, progress bar and an
 * action button whose label and behaviour follow the task's state as reported by
 * AppDownloadManager, not by the task object. register() must be called to receive manager and bus
 * events, and unregister() to stop them. Every manager callback redraws the whole list, so rows
 * re-read state on each event. Tapping the action button pauses, resumes, installs or launches
 * depending on state, and tapping delete opens a confirmation dialog that pauses and then deletes
 * the task.
 */
package com.velbenix.download.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseListAdapter;
import com.lansavik.baseui.adapter.OnItemClickListener;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.DialogUtil;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.general.helper.SizeFormatter;
import com.lansavik.modules.download.DownloadEvent;
import com.velbenix.download.R;

import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.download.core.base.DownloadListener;
import z.hol.model.AppDownloadInfo;

public class DownloadListAdapter2 extends BaseListAdapter<AppDownloadTask> {

    private Picasso imageLoader;
    private AppDownloadManager downloadManager;

    public DownloadListAdapter2(Context context, List<AppDownloadTask> list) {
        super(context, list);
        this.imageLoader = Picasso.with(context);
        this.downloadManager = AppDownloadManager.getInstance(context);
    }

    /**
     * Pair with unregister(); while registered, the manager listener keeps calling
     * notifyDataSetChanged on this adapter.
     */
    public void register() {
        this.downloadManager.addListener(this.downloadListener);
        BusHelper.getBus().register(this);
    }

    public void unregister() {
        this.downloadManager.removeListener(this.downloadListener);
        BusHelper.getBus().unregister(this);
    }

    @Override
    public long getItemId(int paramInt) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup v) {
        DownloadListAdapter2.ViewHolder holder;
        // Listeners and focus settings are set only when a row is first inflated; recycled rows
        // reuse them. Buttons are made non-focusable so they don't take focus away from the list
        // row itself.
        if(null == view) {
            holder = new DownloadListAdapter2.ViewHolder();
            view = inflater.inflate(R.layout.dw__item_download, null);
            holder.bindViews(view);
            holder.deleteView.setOnClickListener(this.deleteListener);
            holder.actionButton.setOnClickListener(this.actionListener);
            holder.deleteView.setFocusable(false);
            holder.deleteView.setFocusableInTouchMode(false);
            holder.actionButton.setFocusable(false);
            holder.actionButton.setFocusableInTouchMode(false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Positions are re-tagged on every bind because a recycled row may now show another item;
        // the shared click listeners receive the row index from these tags.
        OnItemClickListener.setPosition(holder.actionButton, i);
        OnItemClickListener.setPosition(holder.deleteView, i);
        this.bindItem(items.get(i), holder);
        return view;
    }

    private void bindItem(AppDownloadTask task, ViewHolder holder) {
        // A null task leaves every view as the recycled row last showed it.
        if(task != null) {
            AppDownloadInfo info = task.getAppInfo();
            holder.titleView.setText(info.getName());
            int placeholder = R.drawable.pic_default_app;
            this.updateState(task, holder);
            // 主题类型使用主题默认图
            if(info.getType() == 1034) {
                placeholder = R.drawable.dw__pic_default_theme;
            }

            String iconUrl = info.getIconUrl();
            // Blank or whitespace-only URLs skip the load entirely, so a recycled icon view shows
            // the placeholder.
            if(iconUrl != null && iconUrl.trim().length() > 0) {
                this.imageLoader.load(iconUrl).resizeDimen(R.dimen.image_icon_size, R.dimen.image_icon_size).placeholder(placeholder).into(holder.iconView);
            } else {
                this.imageLoader.cancelRequest(holder.iconView);
                holder.iconView.setImageResource(placeholder);
            }
        }

    }

    /**
     * The state is asked of the manager by id. The state values map to labels as follows: -1 shows
     * completed with a download action; 0 is prepare; 1 shows sizes; 2 is paused; 3 is completed;
     * 4 is wait. Any other value leaves the texts from the recycled row.
     */
    private void updateState(AppDownloadTask task, DownloadListAdapter2.ViewHolder holder) {
        long downloadedSize = task.getDownloadedSize();
        long totalSize = task.getTotalSize();
        long taskId = task.getId();
        int state = this.downloadManager.getTaskState(taskId);
        int progress = task.getProgress();
        String downloadedText;
        String totalText;
        switch(state) {
            case -1:
                holder.stateView.setText(R.string.download_state_completed);
                holder.actionButton.setText(R.string.download_action_download);
                break;
            case 0:
                holder.stateView.setText(R.string.download_state_prepare);
                holder.actionButton.setText(R.string.download_action_pause);
                break;
            case 1:
                // For example, 1.5 MB of 3 MB shows as the two SizeFormatter results joined by
                // "/".
                totalText = SizeFormatter.format(totalSize, true, null);
                downloadedText = SizeFormatter.format(downloadedSize, true, null);
                holder.stateView.setText(downloadedText + "/" + totalText);
                holder.actionButton.setText(R.string.download_action_pause);
                break;
            case 2:
                holder.stateView.setText(R.string.download_state_paused);
                holder.actionButton.setText(R.string.download_action_continue);
                break;
            case 3:
                holder.stateView.setText(R.string.download_state_completed);
                // The task is fetched again by id from the manager, so the installed check uses
                // the manager's copy.
                AppDownloadTask completedTask = this.downloadManager.getTask(taskId);
                if(!isInstalled(completedTask)) {
                    holder.actionButton.setText(R.string.download_action_install);
                } else {
                    holder.actionButton.setText(R.string.download_action_open);
                }
                break;
            case 4:
                holder.stateView.setText(R.string.download_state_wait);
                holder.actionButton.setText(R.string.download_action_pause);
        }

        holder.progressBar.setProgress(progress);
        if(state == 3) {
            // INVISIBLE, so a completed row keeps the bar's space in the layout while hiding it.
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // The percent label appears only while downloading; a progress of 42 shows as "42%".
        if(state == 1) {
            holder.percentView.setVisibility(View.VISIBLE);
            holder.percentView.setText(progress + "%");
        } else {
            holder.percentView.setVisibility(View.GONE);
        }

    }

    /**
     * A checkVersion result of 2 launches the installed package; any other result installs the APK
     * from the task's save path.
     */
    private void onActionClick(AppDownloadTask task) {
        AppDownloadInfo info = task.getAppInfo();
        String packageName = info.getPackageName();
        int versionCode = info.getVersionCode();
        String filePath = task.getSavePath();
        if(this.isFileReady(packageName, versionCode)) {
            PackageUtils.launchApp(packageName, this.context);
        } else {
            PackageUtils.installApk(this.context, filePath);
        }

    }

    /**
     * Uses the same checkVersion test as isFileReady, so the Open/Install label matches what
     * onActionClick does.
     */
    private boolean isInstalled(AppDownloadTask task) {
        AppDownloadInfo info = task.getAppInfo();
        String packageName = info.getPackageName();
        int versionCode = info.getVersionCode();
        return PackageUtils.checkVersion(this.context, packageName, versionCode, false) == 2;
    }

    private boolean isFileReady(String packageName, int versionCode) {
        return PackageUtils.checkVersion(this.context, packageName, versionCode, false) == 2;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView stateView;
        TextView percentView;
        ProgressBar progressBar;
        ImageView deleteView;
        Button actionButton;

        private ViewHolder() {
        }

        public void bindViews(View itemView) {
            this.iconView = (ImageView)ViewFinder.findView(itemView, R.id.icon);
            this.titleView = (TextView)ViewFinder.findView(itemView, R.id.title);
            this.stateView = (TextView)ViewFinder.findView(itemView, R.id.state);
            this.percentView = (TextView)ViewFinder.findView(itemView, R.id.percent);
            this.progressBar = (ProgressBar)ViewFinder.findView(itemView, R.id.progress);
            this.deleteView = (ImageView)ViewFinder.findView(itemView, R.id.delete);
            this.actionButton = (Button)ViewFinder.findView(itemView, R.id.action);
        }
    }

    /**
     * States 0, 1 and 4 pause the task, 2 restarts it, and 3 opens or installs the app. Any other
     * state, -1 included, does nothing.
     */
    private OnItemClickListener actionListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            AppDownloadTask item = DownloadListAdapter2.this.getItem(position);
            if(item != null) {
                switch(DownloadListAdapter2.this.downloadManager.getTaskState(item.getId())) {
                    case 0:
                    case 1:
                    case 4:
                        DownloadListAdapter2.this.downloadManager.pauseTask(item.getId());
                        break;
                    case 2:
                        DownloadListAdapter2.this.downloadManager.startTask(item.getId());
                        break;
                    case 3:
                    	DownloadListAdapter2.this.onActionClick(item);
                }
            }

        }
    };
    private OnItemClickListener deleteListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            AppDownloadTask item = DownloadListAdapter2.this.getItem(position);
            if(item != null) {
                DownloadListAdapter2.this.showDeleteDialog(item);
            }

        }
    };

    /**
     * Builds a two-button dialog from a shared layout: the first button only closes it, and the
     * second closes it and removes the task.
     */
    private void showDeleteDialog(final AppDownloadTask item) {

        Context cxt = context;
        LayoutInflater inflater = LayoutInflater.from(cxt);

        View rootView = inflater.inflate(R.layout.layout_common_dialog, null);

        TextView tv_title = (TextView)rootView.findViewById(R.id.title);
        TextView tv_content = (TextView)rootView.findViewById(R.id.content);

        Button bt_1 = (Button)rootView.findViewById(R.id.bt_1);
        Button bt_2 = (Button)rootView.findViewById(R.id.bt_2);

        tv_title.setText(R.string.dw__delete_download);
        tv_content.setText(R.string.dw_msg_delete_download);

        bt_1.setText(R.string.global_cancel);
        bt_2.setText(R.string.global_delete);


        final Dialog dialog = DialogUtil.createDialog(cxt, rootView);

        bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        bt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is paused before deleteTask, so deletion does not happen while it is
                // still running.
                dialog.cancel();

                DownloadListAdapter2.this.downloadManager.pauseTask(item.getId());
                DownloadListAdapter2.this.downloadManager.deleteTask(item.getId());
            }
        });

        dialog.show();
        // The event is posted as soon as the dialog opens, before the user picks either button.
        BusHelper.getBus().post(new DownloadEvent());
    }

    /**
     * Every callback, including each progress tick, triggers a full list redraw rather than
     * updating one row.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onTaskAdded(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskStarted(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskPaused(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskCompleted(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskCanceled(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskProgress(long taskId, long downloaded, long total) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskError(long taskId, int code) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskRemoved(long taskId) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }

        @Override
        public void onTaskSizeChanged(long taskId, long downloaded, long total) {
            DownloadListAdapter2.this.notifyDataSetChanged();
        }
    };
}

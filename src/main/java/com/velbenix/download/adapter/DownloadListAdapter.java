/*
 * Binds DownloadTask rows for a list page. Each row shows the icon, the name, a state text and a
 * progress bar taken from the manager's state for that task, plus a delete button and an action
 * button. Both buttons use shared listeners, which read the row position that getView stores on
 * each button. The action listener pauses or resumes the task or, for state 3, hands it to
 * onTaskAction, while delete asks for confirmation first. The DownloadListener is attached only
 * between registerObserver and unregisterObserver.
 */
package com.velbenix.download.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseListAdapter;
import com.lansavik.baseui.adapter.ItemClickListener;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.baseui.view.StyledToast;
import com.lansavik.general.helper.DialogUtil;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.modules.dialog.DialogModule;
import com.velbenix.download.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import z.hol.model.AppInfo;
import z.hol.download.core.base.DownloadListener;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

public class DownloadListAdapter extends BaseListAdapter<AppDownloadTask> {
    private AppDownloadManager downloadManager;
    private Picasso imageLoader;
    /**
     * Default state-text color; bindState sets it again on every bind, because only the installed
     * case switches to installedTextColor and rows are recycled.
     */
    private int defaultTextColor;
    private int installedTextColor;

    public DownloadListAdapter(Context context, List<AppDownloadTask> data) {
        super(context, data);
        imageLoader = Picasso.with(context);
        downloadManager = AppDownloadManager.getInstance(context);

        Resources resources = context.getResources();
        defaultTextColor = resources.getColor(R.color.color_b54);
        installedTextColor = DialogUtil.getPrimaryColor(context);
    }

    public void registerObserver() {
        downloadManager.addListener(taskObserver);
    }

    public void unregisterObserver() {
        downloadManager.removeListener(taskObserver);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row inflates the layout, attaches the two shared listeners once
        // and stores its holder as the view tag; a reused row takes the holder back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.dw__item_download, null);
            holder.bindViews(convertView);
            holder.deleteButton.setOnClickListener(deleteClickListener);
            holder.actionButton.setOnClickListener(actionClickListener);

            // The buttons are made non-focusable so that the list row itself can still receive
            // item clicks.
            holder.deleteButton.setFocusable(false);
            holder.deleteButton.setFocusableInTouchMode(false);
            holder.actionButton.setFocusable(false);
            holder.actionButton.setFocusableInTouchMode(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position is written again on every bind, because a recycled row may now show a different
        // task; the click listeners read it back to find the task in data.
        ItemClickListener.setPosition(holder.actionButton, position);
        ItemClickListener.setPosition(holder.deleteButton, position);

        bindTask(data.get(position), holder);
        return convertView;
    }

    private void bindTask(final AppDownloadTask task, ViewHolder holder) {
        final AppInfo app = task.getAppInfo();
        holder.titleView.setText(app.getName());

        bindState(task, holder);

        // The default picture depends on the app type: 1034 and 1044 each get their own drawable,
        // and every other type gets the generic app picture.
        int defaidcon = R.drawable.pic_default_app;
        if (app.getType() == 1034) {
            defaidcon = R.drawable.dw__pic_default_theme;
        }
        if (app.getType() == 1044) {
            defaidcon = R.drawable.dw__pic_default_rom;
        }
        imageLoader.load(app.getIconUrl()).resizeDimen(R.dimen.image_icon_size, R.dimen.image_icon_size)
                .placeholder(defaidcon).into(holder.iconView);
    }

    /**
     * State text and button label are chosen from the manager's state for the task id.
     * actionClickListener maps the same states to its actions, so the two switches must agree.
     * Example: state 2 shows the paused text with the continue label, and a tap resumes the task.
     * A state with no case keeps whatever texts the recycled row had before.
     */
    private void bindState(AppDownloadTask task, ViewHolder holder) {
        final AppInfo app = task.getAppInfo();
        long id = task.getId();
        int state = downloadManager.getState(id);
        int progress = task.getProgress();

        holder.stateView.setTextColor(defaultTextColor);
        switch (state) {
            case -1:
                holder.stateView.setText(R.string.download_state_completed);
                holder.actionButton.setText(R.string.download_action_download);
                break;
            case 1:
                holder.stateView.setText(R.string.download_state_downloading);
                holder.actionButton.setText(R.string.download_action_cancel);
                break;
            case 2:
                holder.stateView.setText(R.string.download_state_paused);
                holder.actionButton.setText(R.string.download_action_continue);
                break;
            case 0:
                holder.stateView.setText(R.string.download_state_prepare);
                holder.actionButton.setText(R.string.download_action_cancel);
                break;
            case 3:
                // For state 3, type 1044 checks only whether the saved file exists. Other types
                // first test whether the app is installed, and then whether the file exists.
                String path = task.getSavePath();

                if (app.getType() == 1044) {
                    if (new File(path).exists()) {
                        holder.stateView.setText(R.string.download_state_completed);
                        holder.actionButton.setText(R.string.dw__download_flush);
                        break;
                    } else {
                        holder.stateView.setText(R.string.dw__download_file_not_exists);
                        holder.actionButton.setText(R.string.dw__re_download);
                        break;
                    }
                }

                // isInstalled fetches the task from the manager again by its id instead of using
                // the task that was passed in.
                if (!isInstalled((AppDownloadTask) downloadManager.getTask(id))) {
                    if (new File(path).exists()) {
                        holder.actionButton.setText(R.string.download_action_install);
                        holder.stateView.setText(R.string.download_state_uninstall);
                    } else {
                        holder.stateView.setText(R.string.dw__download_file_not_exists);
                        holder.actionButton.setText(R.string.dw__re_download);
                    }
                } else {
                    // The installed case is the only one that changes the text color, which is why
                    // the color is reset at the top.
                    holder.actionButton.setText(R.string.download_action_open);
                    holder.stateView.setText(R.string.download_state_installed);
                    holder.stateView.setTextColor(installedTextColor);
                }
                break;
            case 4:
                holder.stateView.setText(R.string.download_state_wait);
                holder.actionButton.setText(R.string.download_action_cancel);
                break;
            default:
                break;
        }

        // Progress is set in every state, but the bar is hidden only for state 3.
        holder.progressBar.setProgress(progress);
        if (state == 3) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only for state 3, through actionClickListener. If the package is installed, type
     * 1024 is launched and every other type only shows a toast. If the saved file is gone, the
     * task is removed. If the file exists, type 1044 goes to the romaster DialogModule when that
     * module is present, and every other type goes to the package installer.
     */
    private void onTaskAction(final AppDownloadTask task) {
        final AppInfo app = task.getAppInfo();
        final String packageName = app.getPackageName();
        int versionCode = app.getVersionCode();
        final String apkPath = task.getSavePath();

        if (isPackageInstalled(packageName, versionCode)) {
            if (app.getType() == 1024) {
                PackageUtils.launchApp(packageName, context);
            } else {
                StyledToast.createStyledToastFromResource(context, R.string.dw__tip_theme_installed, 0)
                        .show();
            }
        } else {
            if (!new File(apkPath).exists()) {
                // 文件已被删除
                long id = task.getId();
                downloadManager.removeTask(id);
                // The first row with this id is also removed from data here, because
                // taskObserver's onTaskRemoved only redraws and does not change data.
                Iterator<AppDownloadTask> it = data.iterator();
                while (it.hasNext()) {
                    if (it.next().getId() == id) {
                        it.remove();
                        break;
                    }
                }
                notifyDataSetChanged();
            } else {
                // 触发模块安装
                if (app.getType() == 1044) {
                    DialogModule dialog = (DialogModule) ModuleInjector.getModule("romaster",
                            DialogModule.class);
                    if (dialog != null) {
                        dialog.showDialog(getContext(), app);
                    }
                } else {
                    // 启动安装
                    PackageUtils.installApk(context, apkPath);
                }
            }
        }
    }

    /**
     * A task counts as installed only when checkVersion returns 2 for its package name and version
     * code. isPackageInstalled applies the same test to values passed in directly.
     */
    private boolean isInstalled(AppDownloadTask task) {
        AppInfo app = task.getAppInfo();
        String packageName = app.getPackageName();
        int versionCode = app.getVersionCode();
        int state = PackageUtils.checkVersion(context, packageName, versionCode, false);
        return state == 2;
    }

    private boolean isPackageInstalled(String packageName, int versionCode) {
        int state = PackageUtils.checkVersion(context, packageName, versionCode, false);
        return state == 2;
    }

    /**
     * Position comes from the tag set in getView; deletion happens only after confirmation in
     * showDeleteDialog.
     */
    private ItemClickListener deleteClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            final AppDownloadTask task = data.get(position);
            showDeleteDialog(task);
        }
    };

    private ItemClickListener actionClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            // States 0, 1 and 4 pause the task, 2 resumes it, 3 goes to onTaskAction, and any
            // other state does nothing. Example: a task in state 4, whose label reads cancel, is
            // paused, not deleted.
            final AppDownloadTask task = data.get(position);
            int state = downloadManager.getState(task.getId());
            switch (state) {
                case 0:
                case 1:
                case 4:
                    downloadManager.pause(task.getId());
                    break;

                case 2:
                    downloadManager.resume(task.getId());
                    break;

                case 3:
                    onTaskAction(task);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only a removal event causes a redraw, and it redraws data as it stands without taking the
     * task out of data.
     */
    private DownloadListener taskObserver = new DownloadListener() {

        @Override
        public void onTaskResumed(long id) {
        }

        @Override
        public void onTaskPaused(long id) {

        }

        @Override
        public void onTaskStarted(long id) {

        }

        @Override
        public void onTaskRemoved(long dLdId) {
            notifyDataSetChanged();
        }

        @Override
        public void onTaskCompleted(long id) {
        }

        @Override
        public void onTaskAdded(long id) {
        }

        @Override
        public void onTaskProgress(long id, long done, long total) {
        }

        @Override
        public void onTaskSizeChanged(long id, long done, long total) {
        }

        @Override
        public void onStateChanged(long id, int newstate) {

        }
    };

    /**
     * Keeps a row's views so that recycled rows skip the view lookups; bindViews needs the ids of
     * the dw__item_download layout.
     */
    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView stateView;
        ProgressBar progressBar;
        ImageView deleteButton;
        Button actionButton;

        public void bindViews(View rootView) {
            this.iconView = (ImageView) ViewFinder.findView(rootView, R.id.icon);
            this.titleView = (TextView) ViewFinder.findView(rootView, R.id.title);
            this.stateView = (TextView) ViewFinder.findView(rootView, R.id.state);
            this.progressBar = (ProgressBar) ViewFinder.findView(rootView, R.id.progress);
            this.deleteButton = (ImageView) ViewFinder.findView(rootView, R.id.delete);
            this.actionButton = (Button) ViewFinder.findView(rootView, R.id.action);
        }
    }

    /**
     * Builds the confirmation from the common dialog layout: bt_1 only closes the dialog. bt_2
     * closes it, pauses the task and then calls deleteTask on the same id. Neither button touches
     * data, so the rows change only when data is changed elsewhere.
     */
    private void showDeleteDialog(final AppDownloadTask task) {
        final Context context = getContext();
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_common_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView content = (TextView) layout.findViewById(R.id.content);
        Button bt_1 = (Button) layout.findViewById(R.id.bt_1);
        Button bt_2 = (Button) layout.findViewById(R.id.bt_2);

        title.setText(R.string.dw__delete_download);
        content.setText(R.string.dw_msg_delete_download);
        bt_1.setText(R.string.global_cancel);
        bt_2.setText(R.string.global_delete);

        final Dialog deleteConfirmDialog = DialogUtil.createDialog(context, layout);
        bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteConfirmDialog.cancel();
            }
        });
        bt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteConfirmDialog.cancel();
                downloadManager.pause(task.getId());
                downloadManager.deleteTask(task.getId());
            }
        });
        deleteConfirmDialog.show();
    }
}

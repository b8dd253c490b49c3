/*
 * Fragment showing apps in a grid and in list rows, with download controls on each item, plus
 * buttons that open a download manager and a clean page. onActivityReady registers a download
 * listener, creates the presenter and asks it for top apps, which arrive through showApps.
 * onActivityStart reverses this by detaching the presenter, removing the listener and cancelling
 * the install fragment's loading. showApps lays out each page of AppInfo in repeating blocks of 14
 * adapter positions. The span lookup and the item decoration read those same block positions. Each
 * download event redraws the adapter, so every action button reflects the manager's current
 * status.
 */
package com.velbenix.recommend.install;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.lornerex.data.model.AppInfo;
import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.majorui.ActivityStartCallback;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.lansavik.modules.download.DownloadModule;
import com.velbenix.download.DownloadEventAdapter;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.R;
import com.velbenix.recommend.format.PlayCountFormatter;

import java.util.ArrayList;
import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

public class BdAppFragment extends MajorFragment implements View.OnClickListener, ActivityStartCallback, InstallItContract.View2 {

    ImageView downManageIcon;
    View downloadManageButton;
    View appManageButton;
    RecyclerView listView;

    private InstallItContract.Presenter presenter;

    private AppAdapter adapter;
    private AppDownloadManager downloadManager;
    private AppDownloadListener downloadListener;

    private GanInstallItFragment installFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.bd__app_list;
    }

    /**
     * Binds views from the root layout and makes this fragment the click handler of both manage
     * buttons; showApps later relies on listView bound here.
     */
    @Override
    protected void onLoadData() {
        View rootView = getRootView();
        this.downManageIcon = (ImageView) ButterKnife.findById(rootView, R.id.down_m_icon);
        this.downloadManageButton = ButterKnife.findById(rootView, R.id.download_manage);
        this.appManageButton = ButterKnife.findById(rootView, R.id.app_manage);
        this.listView = (RecyclerView) ButterKnife.findById(rootView, R.id.list);

        downloadManageButton.setOnClickListener(this);
        appManageButton.setOnClickListener(this);
    }

    /**
     * The download module is looked up under the key "download"; when none is registered, the tap
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == downloadManageButton) {
            DownloadModule module = ModuleInjector.getModule("download", DownloadModule.class);
            if (module != null) {
                module.openDownloadManager(getActivity());
            }
        } else if (v == appManageButton) {
            openCleanPage(true);
        }
    }

    /**
     * Sends an intent with the clean action and the extra "page" set to 2. With checkResolver set,
     * the intent is pinned to an activity from this app's own package when one resolves; otherwise
     * it stays implicit. Any exception, including no matching activity, is printed and reported as
     * false.
     */
    private boolean openCleanPage(boolean checkResolver) {
        boolean handled = false;
        try {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent();
            intent.setAction("com.lansavik.rc.clean.APK_CLEAN");
            if (checkResolver) {
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (TextUtils.equals(resolveInfo.activityInfo.packageName, activity.getPackageName())) {
                            intent.setComponent(new ComponentName(activity.getPackageName(), resolveInfo.activityInfo.name));
                            break;
                        }
                    }
                }
            }
            intent.putExtra("page", 2);
            startActivity(intent);
            handled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    @Override
    public void setPresenter(InstallItContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityReady(Bundle savedInstanceState) {
        super.onActivityReady(savedInstanceState);
        // The listener registered here is removed again in onActivityStart, together with the
        // presenter detach.
        downloadManager = AppDownloadManager.getInstance(getActivity());
        downloadListener = new AppDownloadListener();
        downloadManager.addListener(downloadListener);
        // presenter is only assigned in setPresenter, so the next line relies on this constructor
        // having passed itself back through it.
        new InstallItPresenter(this);
        presenter.loadTopApps();

        installFragment = new GanInstallItFragment();
        installFragment.loadIfAllowed(getActivity());
    }

    @Override
    public void onActivityStart(Activity activity) {
        // Uses downloadManager, downloadListener and installFragment set in onActivityReady, so
        // that method must have run first.
        presenter.detach();
        downloadManager.removeListener(downloadListener);
        installFragment.cancelLoading();
    }

    @Override
    public void showApps(List<AppInfo> appInfos) {
        // buildItems starts counting from the adapter's current size, so a later page continues
        // the 14-position block where the previous page ended.
        List<AppItem> data = buildItems(appInfos);

        if (appInfos != null && !appInfos.isEmpty()) {
            // The first non-empty page creates the adapter, a three-span GridLayoutManager and the
            // decoration; later pages only append, so the decoration is added once.
            if (adapter == null) {
                adapter = new AppAdapter(getActivity(), data);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                layoutManager.setSpanSizeLookup(new SpanLookup());
                listView.setLayoutManager(layoutManager);
                listView.setAdapter(adapter);
                listView.addItemDecoration(new ItemDecoration());
            } else {
                adapter.appendData(data);
            }
        }
    }

    private List<AppItem> buildItems(List<AppInfo> appInfos) {
        int size = appInfos.size();
        List<AppItem> item = new ArrayList<>(size);
        int totalCount = adapter == null ? 0 : adapter.getItemCount();
        for (AppInfo appInfo : appInfos) {
            totalCount = addAppItems(item, totalCount, appInfo);
        }
        return item;
    }

    /**
     * A block of 14 positions holds a header, six grid apps, a second header and six list apps,
     * and modIndex is taken before any header is added. Trace: at 0 the header lands at 0 and the
     * app at 1, returning 2; at 7 the second header lands at 7 and the app at 8, returning 9; at
     * 13 the app lands at 13 and the next block starts at 14. The return value is the next free
     * adapter position.
     */
    private int addAppItems(List<AppItem> itemList, int totalCount, AppInfo appInfo) {
        int modIndex = totalCount % 14;
        if (modIndex == 0) {
            AppItem tip = new AppItem();
            tip.title = "热门应用";
            itemList.add(tip);
            ++totalCount;
        }

        if (modIndex < 7) {
            // 0-6
            AppItem item = new AppItem();
            item.appInfo = appInfo;
            // Type 1 maps to the grid view type; type 2 items render as line rows (view type 0).
            item.type = 1;
            itemList.add(item);
            ++totalCount;
        } else {
            if (modIndex == 7) {
                AppItem tip = new AppItem();
                tip.title = "精选推荐";
                itemList.add(tip);
                ++totalCount;
            }
            AppItem item = new AppItem();
            item.appInfo = appInfo;
            item.type = 2;
            itemList.add(item);
            ++totalCount;
        }
        return totalCount;
    }

    private class SpanLookup extends GridLayoutManager.SpanSizeLookup {

        /**
         * Grid cells take one of three spans, so three sit in a row; headers and line rows take
         * the full width.
         */
        @Override
        public int getSpanSize(int position) {
            if (adapter != null) {
                int viewType = adapter.getItemViewType(position);
                return viewType == 1 ? 1 : 3;
            } else {
                return 0;
            }
        }
    }

    private class ItemDecoration extends GridItemDividerDecoration {

        final int sideSpacing;
        final int topSpacing;
        final int headerSpacing;
        final int gapSpacing;

        public ItemDecoration() {
            super(DisplayHelper.dpToPx(8f), 3);
            sideSpacing = DisplayHelper.dpToPx(8f);
            topSpacing = DisplayHelper.dpToPx(31f);
            headerSpacing = getSpacing();
            gapSpacing = DisplayHelper.dpToPx(4f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the same 14-position block as addAppItems: 0 and 7 are headers, 1 to 6 are grid
            // cells and 8 to 13 are list rows.
            int totalCount = parent.getChildAdapterPosition(view) % 14;
            if (totalCount == 0 || totalCount == 7) {
                // header
                outRect.top = headerSpacing;
                outRect.bottom = headerSpacing;
            } else if (totalCount > 0 && totalCount < 7) {
                // grid items
                totalCount = totalCount - 1;
                // After the shift, (position - 1) % 3 gives the column: the left cell gets side
                // spacing on its left, the middle cell a gap on both sides and the right cell side
                // spacing on its right. Only the first grid row (positions 1 to 3) gets a bottom
                // gap.
                switch (totalCount % 3) {
                    case 0:
                        outRect.left = sideSpacing;
                        break;
                    case 1:
                        outRect.left = gapSpacing;
                        outRect.right = gapSpacing;
                        break;
                    case 2:
                        outRect.right = sideSpacing;
                        break;
                }
                if (totalCount < 3) {
                    outRect.bottom = gapSpacing;
                }
            } else {
                // Rows 8 to 12 get a bottom gap; row 13, the last of the block, gets side spacing
                // only, and the header that follows adds its own top spacing.
                if (totalCount < 13) {
                    outRect.bottom = gapSpacing;
                    outRect.left = sideSpacing;
                    outRect.right = sideSpacing;
                } else {
                    outRect.left = sideSpacing;
                    outRect.right = sideSpacing;
                }
            }
        }
    }

    class AppViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView iconView;
        TextView sizeView;
        TextView downloadCountView;
        TextView descView;
        Button actionButton;

        /**
         * Grid cells, headers and layouts without an action button respond to taps on the whole
         * item; line rows respond only to their action button. titleView falls back to R.id.text
         * for layouts without R.id.title.
         */
        public AppViewHolder(View itemView, boolean isGrid) {
            super(itemView);
            titleView = ButterKnife.findById(itemView, R.id.title);
            iconView = ButterKnife.findById(itemView, R.id.icon);
            sizeView = ButterKnife.findById(itemView, R.id.size);
            downloadCountView = ButterKnife.findById(itemView, R.id.download_count);
            descView = ButterKnife.findById(itemView, R.id.desc);
            actionButton = ButterKnife.findById(itemView, R.id.action);
            if (titleView == null) {
                titleView = ButterKnife.findById(itemView, R.id.text);
            }
            if (isGrid || actionButton == null) {
                itemView.setOnClickListener(this);
            } else {
                actionButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, meaning the holder has no adapter position, so the
            // tap is ignored.
            int pos = getAdapterPosition();
            if (pos != -1) {
                AppItem item = adapter.getItem(pos);
                AppInfo info = item.appInfo;
                // With an existing task, the status returned by startDownload decides the
                // follow-up: 4 pauses the found task, 3 installs from DownloadFiles.getTaskUrl,
                // and any other status needs no further step. Without a task, a status other than
                // 1 is only logged when logging is enabled.
                boolean hasTask = DownloadFiles.hasTask(info, downloadManager);
                if (hasTask) {
                    int status = DownloadFiles.startDownload(info, downloadManager);
                    AppDownloadTask task;
                    switch (status) {
                        case 4:
                            task = (AppDownloadTask) downloadManager.findTask(info.getAppId(), info.getType());
                            downloadManager.pauseTask(task.getTaskId());
                            break;
                        case 3:
                            PackageUtils.installApk(getActivity(), DownloadFiles.getTaskUrl(info, downloadManager));
                            break;
                    }
                } else {
                    int status = DownloadFiles.startDownload(info, downloadManager);
                    if (status != 1) {
                        if (Logger.isEnabled()) {
                            Logger.getInstance().warn("baidu add status error. " + status);
                        }
                    }
                }
            }
        }
    }

    private class AppAdapter extends BaseRecyclerAdapter<AppItem, AppViewHolder> {

        private Picasso imageLoader;

        public AppAdapter(Context context, List<AppItem> data) {
            super(context, data);
            imageLoader = Picasso.with(context);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppViewHolder holder = null;
            if (viewType == 0) {
                holder = new AppViewHolder(inflater.inflate(R.layout.bd__item_line_app, parent, false), false);
            } else if (viewType == 1) {
                holder = new AppViewHolder(inflater.inflate(R.layout.bd__item_grid_app, parent, false), true);
            } else if (viewType == 2) {
                holder = new AppViewHolder(inflater.inflate(R.layout.bd__tip_list, parent, false), true);
            }
            return holder;
        }

        /**
         * Headers have no appInfo and map to 2 (tip layout); apps map to 1 when their type is 1
         * (grid) and to 0 for every other type (line layout).
         */
        @Override
        public int getItemViewType(int position) {
            AppItem item = items.get(position);
            return item.appInfo == null ? 2 : item.type == 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            AppItem item = items.get(position);
            int viewType = holder.getItemViewType();
            // Grid cells skip the description and download count; only line rows fill them, and
            // the count text is cached on the AppItem.
            if (viewType != 2) {
                AppInfo info = item.appInfo;
                imageLoader.load(info.getIconUrl())
                        .resize(48, 48)
                        .placeholder(R.drawable.mj_default_pic)
                        .into(holder.iconView);
                holder.titleView.setText(info.getTitle());
                holder.sizeView.setText(info.getSize());

                if (viewType != 1) {
                    holder.descView.setText(info.getDescription());
                    holder.downloadCountView.setText(item.getSizeText());
                }

                updateActionButton(info, holder, viewType == 1);
            } else {
                holder.titleView.setText(item.title);
            }
        }
    }

    /**
     * Reads the live status from the download manager on every bind. -1 shows the install label
     * with the install styling; 0, 1 and 4 show pause; 2 shows continue; 3 shows the install label
     * with the other styling. Line rows change background, grid cells change text color.
     */
    private void updateActionButton(AppInfo info, AppViewHolder holder, boolean isGrid) {

        int status = downloadManager.getStatus(info.getAppId(), info.getType());
        boolean isInstall = false;
        switch (status) {
            case -1:
                holder.actionButton.setText(R.string.download_action_install);
                isInstall = true;
                break;
            case 0:
            case 1:
            case 4:
                holder.actionButton.setText(R.string.download_action_pause);
                break;
            case 2:
                holder.actionButton.setText(R.string.download_action_continue);
                break;
            case 3:
                holder.actionButton.setText(R.string.download_action_install);
                break;
        }
        if (isInstall) {
            if (!isGrid) {
                holder.actionButton.setBackgroundResource(R.drawable.rec__bg_circle_blue_s);
            } else {
                holder.actionButton.setTextColor(0xFF2196F3);
            }
        } else {
            if (!isGrid) {
                holder.actionButton.setBackgroundResource(R.drawable.rec__bg_circle_s);
            } else {
                holder.actionButton.setTextColor(0xFF00C853);
            }
        }
    }

    /**
     * Each event redraws the whole list, so every action button re-reads its status.
     */
    private class AppDownloadListener extends DownloadEventAdapter {

        @Override
        public void onTaskAdded(long taskId) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskStarted(long taskId) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskPaused(long taskId) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskResumed(long taskId) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskCompleted(long taskId) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskProgress(long taskId, long done, long total) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskError(long taskId, int errorCode) {
            adapter.notifyDataSetChanged();
        }

        /**
         * Answers true only once showApps has created the adapter; each handler above calls
         * adapter directly.
         */
        @Override
        protected boolean accept(long taskId) {
            return adapter != null;
        }
    }

    /**
     * Adapter element: a header when appInfo is null, shown through title; otherwise an app whose
     * type chooses grid (1, the default) or line row.
     */
    class AppItem {
        AppInfo appInfo;
        CharSequence title;

        String sizeText;
        int type = 1;

        /**
         * Formats the download count with PlayCountFormatter on first use and caches the text on
         * the item.
         */
        public String getSizeText() {
            if (sizeText == null) {
                sizeText = PlayCountFormatter.formatCount((long) appInfo.getDownloadCount());
            }
            return sizeText;
        }
    }
}

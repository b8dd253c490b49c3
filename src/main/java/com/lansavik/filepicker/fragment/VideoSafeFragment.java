/*
 * Shows the vault's locked videos as a two-column grid of folders, loaded through the
 * "imgvideopicker" module with loadItems, and set up in onLoadData the same way as the photo
 * screen. A tile's summary is the folder path key into folderVideos, which the click handler uses
 * to open that folder's files in EditVideosActivity. Unlike the photo screen, it has no options
 * menu, and an unlock FileEvent only sets hasPendingRefresh; the reload waits for the next
 * onResume, which first calls refreshActivity on the picker. Bus registration in onLoadData is
 * undone in onDestroy.
 */
package com.lansavik.filepicker.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.lornerex.data.model.AlbumInfo;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.adapter.VideoFolderAdapter;
import com.lansavik.filepicker.activity.video.EditVideosActivity;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.VaultWarningPrefs;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.host.ActivityModule;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.module.lockcommon.util.AnimationUtils2;
import com.lansavik.module.lockcommon.util.FileCopyUtils;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSafeFragment extends MajorFragment {

    private View emptyView;
    private View topView;

    private ActivityModule picker;
    private HashMap<String, ArrayList<String>> folderVideos;
    private VideoFolderAdapter adapter;
    /**
     * Set by onUnlocked and consumed in onResume, which reloads the folders and then clears it.
     */
    private boolean hasPendingRefresh;

    @Override protected int getLayoutId(){
        return R.layout.layout_video_safe;
    }

    @Override protected void onLoadData() {
        BusHelper.getBus().register(this);

        setTitleRes(R.string.lock_video_safe);

        emptyView = findView(R.id.empty_layout);
        topView = findView(R.id.top_layout);

        // The warning appears only while the preference still says to show it and FileCopyUtils
        // reports that migration is needed.
        if (VaultWarningPrefs.isWarningVisible(getContext()) && FileCopyUtils.needsMigration(getContext())) {
            showVaultWarning();
        }

        picker = (ActivityModule) ModuleInjector.getModule("imgvideopicker", ActivityModule.class);
        // Folder path to video file names; buildItems skips folders with no entries.
        folderVideos = picker.loadItems(getActivity());

        List<AlbumInfo> items = buildItems(folderVideos);
        updateEmptyState(items);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(manager);
        adapter = new VideoFolderAdapter(getActivity(),items);
        adapter.setListener(new ItemClickListener() {
            @Override public void onItemClick(int pos, RecyclerView.ViewHolder holder) {
                // summary holds the full folder path, so it is the key that finds this tile's list
                // in folderVideos.
                String folder = adapter.videos.get(pos).summary;
                ArrayList<String> images = folderVideos.get(folder);

                EditVideosActivity.launch(getActivity(), folder, images, Integer.MAX_VALUE, 0);
            }

            @Override public void onItemLongClick(int pos, RecyclerView.ViewHolder holder) {

            }
        });
        recyclerView.setAdapter(adapter);

        findView(R.id.btn_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 数据统计，加视频
                ProxyHolder.getInstance(AnalyticsEvents.class).logAddVideo();
                // Logs the add-video event, then calls detachActivity on the picker if the module
                // was found.
                if (picker != null) picker.detachActivity(getActivity());
            }
        });

        ImageView hideTip = (ImageView) findView(R.id.hide_tip);
        hideTip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Moves the tip bar up by its own height so it leaves view; its visibility is not
                // changed.
                AnimationUtils2.translateY(topView, 0f, -topView.getHeight());
            }
        });

        // No banner is bound if the ad module is missing or createCard returns null.
        AdProvider adProvider = (AdProvider) ModuleInjector.getModule("cads",AdProvider.class);
        if(adProvider != null)
        {
            AdBanner banner=adProvider.createCard(getActivity(),"YOUR_VIDEO_AD_UNIT_ID",-1,1);
            if(banner != null)
            {
                banner.bindView(findView(R.id.ad_container));
            }
        }
    }

    /**
     * Shows a dialog that can only be closed with a button: reject finishes the host activity, and
     * agree stores the dismissal so onLoadData will not show it again.
     */
    public void showVaultWarning() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_vault_warning_dialog, null, false);
        LockDialog.Builder builder = new LockDialog.Builder(getActivity());
        builder.setCustomView(view);
        builder.setNegativeButton(R.string.vault_warning_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        builder.setPositiveButton(R.string.agree_and_use, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VaultWarningPrefs.hideWarning(getContext());
            }
        });
        LockDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One AlbumInfo per non-empty folder, with its count, first file name as label,
     * FileUtils.getFileName of the path as iconUrl, and the full path as summary; a null map gives
     * an empty list.
     */
    private List<AlbumInfo> buildItems(HashMap<String, ArrayList<String>> vaultItems) {
        List<AlbumInfo> items = new ArrayList<>();
        if (vaultItems != null) {
            for (String folder: vaultItems.keySet()) {
                int count = vaultItems.get(folder).size();
                if (count == 0) continue;

                AlbumInfo info = new AlbumInfo();
                info.count = count;
                info.label = vaultItems.get(folder).get(0);
                info.iconUrl = FileUtils.getFileName(folder);
                info.summary = folder;
                items.add(info);
            }
        }
        return items;
    }

    /**
     * Empty view shown only for an empty list; the top view is hidden when the list is empty and
     * never shown again here; a null list changes nothing.
     */
    private void updateEmptyState(List<AlbumInfo> list) {
        if (emptyView != null && list != null) {
            int visibility = list.size() > 0 ? View.GONE : View.VISIBLE;
            emptyView.setVisibility(visibility);
        }

        if (topView != null && list != null && list.isEmpty()) {
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        picker.refreshActivity(getActivity());

        // The adapter's list is refilled in place and the empty state is read from it; the flag is
        // cleared only after the reload.
        if (hasPendingRefresh) {
            folderVideos = picker.loadItems(getActivity());
            List<AlbumInfo> items = buildItems(folderVideos);
            adapter.videos.clear();
            adapter.videos.addAll(items);
            adapter.notifyDataSetChanged();
            updateEmptyState(adapter.videos);
            hasPendingRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHelper.getBus().unregister(this);
    }

    @Subscribe
    public void onUnlocked(FileEvent event) {
        // Only marks a reload as pending, so nothing changes in the grid until the next onResume;
        // events with a null or empty value are ignored.
        if (!TextUtils.isEmpty(event.value) && picker != null) {
            hasPendingRefresh = true;
        }
    }

}

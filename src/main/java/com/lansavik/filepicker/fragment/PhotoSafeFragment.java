/*
 * Shows the vault's locked photos as a two-column grid of folders, each tile built from a folder
 * path and its file names loaded through the "imgvideopicker" module. onLoadData sets up the
 * screen: it shows the warning dialog when needed, loads the folder map, builds AlbumInfo items,
 * sets the empty state, attaches the adapter and click handlers, and binds an ad banner. The click
 * handler shares the folderImages field with the loaders: a tile's summary is the key used to
 * fetch that folder's files. The grid reloads on resume when the static needsRefresh flag is set,
 * and at once when a FileEvent with a non-empty value arrives on the bus, which this fragment
 * joins in onLoadData and leaves in onDestroy.
 */
package com.lansavik.filepicker.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.lornerex.data.model.AlbumInfo;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.image.EditImagesActivity;
import com.lansavik.filepicker.activity.image.FindImagesActivity;
import com.lansavik.filepicker.adapter.PhotoFolderAdapter;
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

public class PhotoSafeFragment extends MajorFragment {

    private View emptyView;
    private View topView;
    private ActivityModule picker;

    /**
     * Public and static, so the flag is shared by all instances; onResume reloads once when it is
     * true and then clears it.
     */
    public static boolean needsRefresh = false;

    private PhotoFolderAdapter adapter;
    /**
     * Maps a folder path to the file names in it, and is replaced on each reload; the tile click
     * handler reads the current map, so it must stay in step with the adapter's items.
     */
    private HashMap<String, ArrayList<String>> folderImages;

    @Override protected int getLayoutId(){
        return R.layout.layout_photo_safe;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        // The help menu is inflated before super so its item is added to the menu the framework
        // shows.
        inflater.inflate(R.menu.menu_help, menu1);
        super.onCreateOptionsMenu(menu1, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The help item opens FindImagesActivity, but the result still comes from super, so the
        // item is not reported as consumed here.
        if (item.getItemId() == R.id.help) {
            Intent intent = new Intent(getActivity(), FindImagesActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override protected void onLoadData() {
        // Without setHasOptionsMenu(true), onCreateOptionsMenu is never called and the help item
        // does not appear.
        setHasOptionsMenu(true);
        // Registration lets onUnlocked receive FileEvent posts; it must be paired with the
        // unregister in onDestroy.
        BusHelper.getBus().register(this);
        setTitleRes(R.string.lock_photo_safe);

        emptyView = findView(R.id.empty_layout);
        topView = findView(R.id.top_layout);
        // The warning appears only while the preference still says to show it and FileCopyUtils
        // reports that migration is needed.
        if (VaultWarningPrefs.isWarningVisible(getContext()) && FileCopyUtils.needsMigration(getContext())) {
            showVaultWarning();
        }
        picker = (ActivityModule) ModuleInjector.getModule("imgvideopicker",ActivityModule.class);

        // Folder map from the picker module; buildItems turns it into tiles and drops empty
        // folders.
        folderImages = picker.loadGroups(getActivity());
        List<AlbumInfo> items = buildItems(folderImages);
        updateEmptyState(items);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(manager);
        adapter = new PhotoFolderAdapter(getActivity(),items);
        adapter.setListener(new ItemClickListener() {
            @Override public void onItemClick(int pos, RecyclerView.ViewHolder holder) {
                // buildItems stores the full folder path in summary, so it is the key that finds
                // this tile's file list in folderImages.
                String folder = adapter.folders.get(pos).summary;
                ArrayList<String> images = folderImages.get(folder);
                // Opens EditImagesActivity with the folder path and its file names.
                EditImagesActivity.start(getActivity(), folder,images, Integer.MAX_VALUE, 0);
            }

            // Long press does nothing on this screen.
            @Override public void onItemLongClick(int pos, RecyclerView.ViewHolder holder) {

            }
        });
        recyclerView.setAdapter(adapter);

        findView(R.id.btn_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 数据统计，加图片
                ProxyHolder.getInstance(AnalyticsEvents.class).logAddPhoto();
                // The picker is null-checked only in this handler before it is used.
                if (picker != null) {
                    picker.attachActivity(getActivity());
                }
            }
        });

        ImageView hideTip = (ImageView) findView(R.id.hide_tip);
        hideTip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Slides the tip bar up by its own height, from offset 0 to -height, so it moves
                // out of sight; its visibility is not changed.
                AnimationUtils2.translateY(topView, 0f, -topView.getHeight());
            }
        });

        // The ad module may be absent, and createCard may return null; in either case no banner is
        // bound and the screen works without it.
        AdProvider adProvider = (AdProvider) ModuleInjector.getModule("cads",AdProvider.class);
        if(adProvider != null)
        {
            AdBanner banner=adProvider.createCard(getActivity(),"YOUR_PHOTO_AD_UNIT_ID",-1,1);
            if(banner != null)
            {
                banner.bindView(findView(R.id.ad_container));
            }
        }

    }

    /**
     * Shows a warning dialog that can only be closed with a button: reject finishes the host
     * activity, and agree stores the dismissal so onLoadData will not show it again.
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
        // Both cancel flags are off, so the back key and taps outside cannot dismiss the dialog
        // without a choice.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Makes one AlbumInfo per folder with at least one file: count is the list size, label is the
     * first file name, iconUrl is FileUtils.getFileName of the folder, and summary is the full
     * folder path. Order follows HashMap key order. A null map gives an empty list. Example:
     * {"/x/a":["1.jpg","2.jpg"], "/x/b":[]} gives one item with count 2, label "1.jpg" and summary
     * "/x/a".
     */
    private List<AlbumInfo> buildItems(HashMap<String, ArrayList<String>> folderImages) {
        List<AlbumInfo> items = new ArrayList<>();
        if (folderImages != null) {
            for (String folder: folderImages.keySet()) {
                // Assumes each key maps to a non-null list.
                int count = folderImages.get(folder).size();
                if (count == 0) continue;

                AlbumInfo info = new AlbumInfo();
                info.count = count;
                info.label = folderImages.get(folder).get(0);
                info.iconUrl = FileUtils.getFileName(folder);
                info.summary = folder;
                items.add(info);
            }
        }
        return items;
    }

    /**
     * The empty view is visible only when the list is empty. The top view is hidden when the list
     * is empty but is never shown again here. A null list changes nothing.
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
        // The flag is cleared before the reload, so a reload runs only once per setting.
        if (needsRefresh) {
            needsRefresh = false;
            folderImages = picker.loadGroups(getActivity());
            List<AlbumInfo> items = buildItems(folderImages);
            updateEmptyState(items);
            // Replaces the adapter's list with setFolders, while onUnlocked instead edits
            // adapter.folders in place.
            adapter.setFolders(items);
            adapter.notifyDataSetChanged();
        }

        // Runs on every resume, after any reload.
        picker.refreshActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHelper.getBus().unregister(this);
    }

    /**
     * TextUtils.isEmpty treats null as empty, so events with no value are ignored. Otherwise the
     * grid reloads at once, refilling the adapter's list in place, and the empty state is computed
     * from that list.
     */
    @Subscribe
    public void onUnlocked(FileEvent event) {
        if (!TextUtils.isEmpty(event.value) && picker != null) {
            folderImages = picker.loadGroups(getActivity());
            List<AlbumInfo> items = buildItems(folderImages);
            adapter.folders.clear();
            adapter.folders.addAll(items);
            adapter.notifyDataSetChanged();
            updateEmptyState(adapter.folders);
        }
    }


}

/*
 * Shows the photo folders from the media picker module as a two-column grid, with an empty layout
 * when no folder holds photos. initViews loads the module, builds the folder list and wires the
 * adapter and the add button. The fragment registers with the bus there and unregisters in
 * onDestroy. When an UnlockedEvent with data arrives, onUnlocked rereads the folders and refills
 * the same adapter.
 */
package com.lansavik.module.applock.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.d.a.l;
import com.media.model.bean.PhotoFolder;
import com.lansavik.baseui.framework.module.ModuleLoader;
import com.lansavik.filepicker.model.UnlockedEvent;
import com.lansavik.filepicker.util.FileNameUtils;
import com.lansavik.general.event.BusProvider;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.PhotoFolderAdapter;
import com.lansavik.modules.media.MediaPickerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoSafeFragment extends MajorFragment {

    MediaPickerModule mediaPicker;
    HashMap<String, ArrayList<String>> mediaFolders;
    PhotoFolderAdapter adapter;
    private View emptyView;
    private View topView;

    /**
     * Makes one item per non-empty folder: the count is the list size and the cover is the first
     * path. Example: /a with two paths and /b with none give one item, count 2, cover the first /a
     * path. A null map gives an empty list, and item order follows HashMap iteration, so it is not
     * fixed.
     */
    private List<PhotoFolder> buildItems (HashMap<String, ArrayList<String>> result) {

        ArrayList<PhotoFolder> list =
                new ArrayList<>();
        if (result != null) {
            for (String key : result.keySet()) {
                int count = result.get(key).size();
                if (count == 0) continue;

                PhotoFolder item = new PhotoFolder();
                item.count = count;
                item.coverPath = result.get(key).get(0);
                item.name = FileNameUtils.getName(key);
                item.path = key;
                list.add(item);
            }
        }

        return list;
    }

    private void updateEmptyState(List<PhotoFolder> result) {

        // The empty view and the top view are always shown in opposite states; a null list leaves
        // both unchanged.
        if (emptyView != null && result != null) {
            int visibility = result.size() > 0 ? View.GONE : View.VISIBLE;
            emptyView.setVisibility(visibility);
        }

        if (topView != null && result != null) {
            topView.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_photo_safe;
    }

    @Override
    protected void initViews() {

        BusProvider.getInstance().register(this);

        setTitle(R.string.lock_photo_safe);

        emptyView = findView(R.id.empty_layout);
        topView = findView(R.id.top_layout);
        mediaPicker = (MediaPickerModule) ModuleLoader
                .load("imgvideopicker", MediaPickerModule.class);
        // mediaPicker is set here, and onResume calls it with no null check.
        mediaFolders = mediaPicker.getPhotoFolders(getActivity());
        List<PhotoFolder> list = buildItems(mediaFolders);

        updateEmptyState(list);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        RecyclerView.LayoutManager mg = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mg);
        adapter = new PhotoFolderAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new PhotoItemClickListener(this));
        recyclerView.setAdapter(adapter);
        findView(R.id.btn_add_photo).setOnClickListener(new AddPhotoClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the host activity to the picker on every resume.
        mediaPicker.onHostResume(getActivity());
    }

    @l
    public void onUnlocked (UnlockedEvent event) {

        // An event with empty data is ignored.
        if (!TextUtils.isEmpty(event.data) && mediaPicker != null) {
            mediaFolders = mediaPicker.getPhotoFolders(getActivity());
            List<PhotoFolder> list = buildItems(mediaFolders);
            // Refills the existing adapter's list in place, so the click listener and recycler
            // binding stay; updateEmptyState then uses the refreshed items.
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyState(adapter.items);
        }
    }

}

/*
 * Shows the locally stored wallpapers in a two-column staggered grid and lets the user add,
 * preview or delete them. Clicks depend on WallpaperActivity's shared public editing flag. In edit
 * mode a click deletes the tapped item. Otherwise position 0 opens a system image picker whose
 * result goes to WallpaperCropActivity, and any other position opens WallpaperShowActivity. Every
 * change that could alter the list ends in cancelLineRequest, which re-reads WallpaperDatabase in
 * the background and swaps the result into the adapter.
 */
package com.lansavik.module.applock.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.BitmapUtils;
import com.lansavik.module.applock.lockutil.VibrateHelper;
import com.lansavik.module.applock.setting.ToastUtils;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.List;

public class LocalPicturesFragment extends MajorFragment {

    private RecyclerView recyclerView;
    private LocalWallpaperAdapter adapter;
    public ArrayList<WallpaperInfo> items = new ArrayList<WallpaperInfo>();
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay the
     * picker hint toast.
     */
    private Handler handler = new Handler();

    /**
     * Clicks do nothing unless the adapter exists and the host is a WallpaperActivity, because the
     * handler reads and writes that activity's editing flag.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, RecyclerView.ViewHolder holder) {
            if (adapter != null && getActivity() instanceof WallpaperActivity) {
                WallpaperInfo item = adapter.getItem(position);
                WallpaperActivity activity = (WallpaperActivity) getActivity();
                if (activity.editing) {
                    // A true result means that, without this item, only current wallpapers (at
                    // most two entries) would remain, so edit mode is left; the tapped item is
                    // still passed to deletePictures below either way.
                    if (canDeletePictures(true, item)) {
                        activity.editing = false;
                    }

                    ArrayList<WallpaperInfo> deleteArr = new ArrayList<WallpaperInfo>();
                    deleteArr.add(item);
                    deletePictures(deleteArr);
                } else if (position == 0) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).onLocalPictureClick();
                    // Request code 1 must match the check in onActivityResult, where the picked
                    // content Uri arrives.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 1);
                    // The hint appears one second after the picker is started, so it shows over
                    // the picker rather than over this grid.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), getString(R.string.hint_select_picture), 1000);
                        }
                    }, 1000);
                } else {
                    //点击显示更大图片
                    WallpaperShowActivity.launch(getActivity(), item, null);
                }
            }
        }
    };

    /**
     * A long press only switches into edit mode; while editing is already on, further long presses
     * do nothing.
     */
    private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

        @Override
        public void onItemLongClick(int position, RecyclerView.ViewHolder holder) {
            // Unlike the click listener, this cast assumes the host is a WallpaperActivity and
            // throws ClassCastException otherwise.
            WallpaperActivity activity = (WallpaperActivity) getActivity();
            if (!activity.editing) {
                // Edit mode is entered only when canDeletePictures reports false, meaning
                // something deletable exists; a true result just shows the toast.
                if (!canDeletePictures(true, null)) {
                    VibrateHelper.vibrate2(activity, 120);//震动120毫秒
                    activity.editing = true;
                    // Reloads the list after the mode switch so the grid is rebuilt with the new
                    // state.
                    cancelLineRequest();
                }
            }//可以删除的话
        }
    };

    //回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker started with request code 1 are handled; cancelled picks
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri wallpaperUri = data.getData();
            // The Uri is checked before cropping; a file that fails the check only produces a
            // toast.
            if (BitmapUtils.isValidImageUri(getContext(), wallpaperUri)) {
                WallpaperCropActivity.launch(getActivity(), wallpaperUri);
            } else {
                ToastUtils.show(getContext(), getString(R.string.hint_unable_support_file));
            }
            Logger.getInstance().debug("devlog 图片Uri：" + wallpaperUri);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_local_wallpaper;
    }

    @Override
    protected void onLoadData() {
        Resources res = getResources();
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setHasFixedSize(false);
        StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridItemDividerDecoration(res.getDimensionPixelSize(
                R.dimen.wallpaper_grid_space), 2));
        // With no item animator, the full refreshes done after every reload replace items without
        // change animations.
        recyclerView.setItemAnimator(null);
        // The first list is read synchronously here; later reloads go through cancelLineRequest in
        // the background.
        adapter = new LocalWallpaperAdapter(this, WallpaperDatabase.loadWallpapers(getActivity()));
        adapter.setClickListener(itemClickListener);
        adapter.setLongClickListener(longClickListener);
        recyclerView.setAdapter(adapter);

        // Paired with unregister in onDestroy, so the fragment stays registered with BusHelper
        // from view setup until destruction.
        BusHelper.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up wallpapers added while another screen, such as the
        // crop screen, was in front.
        cancelLineRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
    }

    public void cancelLineRequest() {
        // compute produces the list; onResult passes it, with any error, to onLoaded, which does
        // not inspect the error.
        new ComputeTask() {
            @Override
            protected void onResult(Object result, Exception error) {
                onLoaded((List<WallpaperInfo>) result, error);
            }

            //从后台获取到数据
            @Override
            protected Object compute() {
                return loadWallpapers();
            }

            //加载的数据后台加载
            protected List<WallpaperInfo> loadWallpapers() {
                return WallpaperDatabase.loadWallpapers(getActivity());
            }

            //在前台主界面显示
            protected void onLoaded(List<WallpaperInfo> wallpapers, Exception error) {
                // When isGone() reports true, the loaded result is dropped without touching the
                // activity or adapter.
                if (isGone())
                    return;

                FragmentActivity activity = getActivity();
                if (activity instanceof WallpaperActivity)//设置编辑模式
                    ((WallpaperActivity) activity).updateMenuItems();

                //显示recycleView
                if (adapter != null) {
                    // The adapter's list is replaced rather than merged, so deleted entries
                    // disappear after the reload.
                    adapter.wallpapers = wallpapers;
                    adapter.refresh();
                }
            }
        }.execute2();
    }

    //壁纸更新时通知
    @com.squareup.otto.Subscribe
    public void onDownloadWallpaperFinish(BusHelper.IntWrapper wrapper) {
        // Only events whose value equals WallpaperShowActivity.downloadEventCode trigger a reload;
        // WallpaperCropActivity builds an IntWrapper with this same code after saving.
        if (wrapper.getValue() == WallpaperShowActivity.downloadEventCode)
            cancelLineRequest();
    }

    public void deletePictures(ArrayList<WallpaperInfo> selectedWallpapers) {
        // A null list is ignored; an empty one only changes the title text, and a non-empty one is
        // deleted in the background.
        if (selectedWallpapers != null) {
            if (selectedWallpapers.isEmpty())
                setTitleText("请选择一张图片");
            else
                new DeleteWallpapersTask(getActivity(), selectedWallpapers,
                        new DeleteWallpapersTask.DeleteCallback() {
                            @Override
                            public void onNothingDeleted() {
                                // Both outcomes reload from the database, so the grid matches what
                                // is stored even when nothing was removed.
                                cancelLineRequest();
                            }

                            @Override
                            public void onDeleted(int count) {
                                cancelLineRequest();
                            }
                        }).execute2();
        }
    }

    /**
     * Returns true when nothing deletable remains. Null entries and ignore are skipped, and the
     * result is true when at most two items are left and every one satisfies
     * adapter.isCurrentWallpaper. For example, three remaining items give false at once, two
     * remaining that are both current give true, and zero remaining also gives true because the
     * loop never runs.
     */
    public boolean canDeletePictures(boolean showToast, WallpaperInfo ignore) {
        if (adapter == null)
            return false;

        ArrayList<WallpaperInfo> infos = new ArrayList<>();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            WallpaperInfo wallpaper = adapter.getItem(i);
            if (wallpaper != null && wallpaper != ignore) {
                infos.add(wallpaper);
            }
        }

        int size = infos.size();
        boolean result;
        if (size > 2)//超过2张图时仍有可删除的图片
            result = false;
        else {
            boolean hasOnlyDefaultWallpaper = true;
            for (int i = 0; i < size; i++) {
                WallpaperInfo info = infos.get(i);
                if (!adapter.isCurrentWallpaper(info)) {
                    hasOnlyDefaultWallpaper = false;
                    break;
                }
            }

            result = hasOnlyDefaultWallpaper;
        }

        // The toast appears only for a true result, and only when the caller asks for it.
        if (showToast && result)
            ToastUtils.show(getContext(), getString(R.string.hint_no_picture_to_delete));

        return result;
    }

}

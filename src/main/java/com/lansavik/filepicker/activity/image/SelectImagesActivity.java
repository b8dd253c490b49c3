/*
 * Shows the images of one album directory as a three-column grid and lets the user pick some of
 * them to lock into the image vault. launch passes the album path and a list of file names as
 * extras, and onCreate reads them before any view is built, finishing if either is absent. In
 * browse mode a tap opens the viewer; a long press or the select-all box switches to selection
 * mode, where taps toggle ticks. selectMode, selectedPaths and allSelected are shared by the click
 * handlers, refreshUi and the adapter's binding. Deletions travel from a background task through
 * deleteHandler and the event bus to onDelete, which drops the name from the list the grid shows.
 */
package com.lansavik.filepicker.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.fragment.PhotoSafeFragment;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.LockFilesTask;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.filepicker.view.MessageDialog.MessageDialogBuilder;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/**
 * 当前所在屏幕：选择图片
 */
public class SelectImagesActivity extends BasePickerActivity {

    private static final String tag = SelectImagesActivity.class.getSimpleName();

    /**
     * Extra keys are built from the class's simple name, giving "SelectImagesActivity_ALBUM_PATH"
     * here and "SelectImagesActivity_IMAGE_NAMES" below.
     */
    private static final String albumPathKey = tag + "_ALBUM_PATH";

    private static final String imageNamesKey = tag + "_IMAGE_NAMES";

    /**
     * Picasso instance used to drop cached bitmaps of deleted files; thumbnails themselves are
     * loaded through Picasso.with in the adapter.
     */
    private Picasso requestManager;

    private LoadingDialog progressDialog;

    private SimpleViewWithLoadingState loadingView;

    private Button actionButton;

    private CheckBox selectAllCheckBox;

    private ImageGridAdapter adapter;

    /**
     * Cancelled and cleared in onDestroy if still active.
     */
    private ComputeTask<Integer> subscription;

    private String albumPath;

    /**
     * File names inside albumPath, not full paths; the adapter holds this very list, so removing
     * an entry here changes what the grid shows.
     */
    private ArrayList<String> imageNames;
    //选择模式：1 --> 复选多文件 ；0 --> 单选文件
    private final int selectModeActive = 1;

    /**
     * 0 means browse mode and any other value means selection mode; the adapter's clicks, the
     * title and the home icon all read it.
     */
    private int selectMode = 0;

    /**
     * Full paths (albumPath, separator, name) of ticked images; the adapter shows a tick for an
     * item exactly when its resolved path is in this list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    //是否全选
    private boolean allSelected;

    /**
     * Built on the thread that creates the activity, so messages sent from the delete task's
     * worker thread are handled there; each message carries one deleted file's path.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String filePath = (String) msg.obj;
            // Invalidating keeps Picasso from serving a cached bitmap for the removed path; the
            // posted FileEvent then reaches onDelete, which removes the name from the grid.
            requestManager.invalidate(new File(filePath));
            BusHelper.getBus().post(new FileEvent(filePath));
            return true;
        }
    });

    /**
     * Starts this screen for a result under the caller's request code; both extras must be set or
     * onCreate finishes at once.
     */
    public static void launch(Activity from, String albumPath, ArrayList<String> imageNames, int requestCode) {
        Intent intent = new Intent(from, SelectImagesActivity.class);
        intent.putExtra(albumPathKey, albumPath);
        intent.putStringArrayListExtra(imageNamesKey, imageNames);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_select_images);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before the argument check, and onDestroy undoes it even when
        // onCreate finishes early.
        BusHelper.register(this);
        requestManager = Picasso.with(SelectImagesActivity.this);

        // Arguments must be read before bindViews and setupRecyclerView, which both use imageNames
        // and albumPath.
        if (!readArguments(getIntent())) {
            finish();
            return;
        }

        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);

        setTitle(FileUtils.getFileNameOrEmpty(albumPath));

        bindViews();
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BusHelper.unregister(this);

        //取消耗时任务
        if (TaskUtil.isActive(subscription)) {
            TaskUtil.cancelIfActive(subscription);
            subscription = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button first leaves selection mode, clearing ticks and the select-all state,
        // and consumes the event; only in browse mode does it close the screen, after which the
        // item still goes to the superclass.
        if (id == android.R.id.home) {

            if (selectMode != 0) {
                selectMode = 0;
                selectedPaths.clear();
                adapter.notifyDataSetChanged();
                allSelected = false;
                refreshUi();
                return true;
            } else
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Brings every selection-dependent view in line with selectedPaths and allSelected, so call it
     * after any change to them. With 3 items selected the button text is formatted with 3 and the
     * button is enabled; with none it is greyed out.
     */
    private void refreshUi() {
        //重新刷新getSupportActionBar菜单，使选中时，显示关闭标志X；未选中时，显示后退标志
        supportInvalidateOptionsMenu();
        //根据是否选中，更新标题
        updateTitle();
        //更新“添加到私有空间”按钮
        actionButton.setText(getString(R.string.add_to_image_vault, selectedPaths.size()));
        actionButton.setEnabled(!selectedPaths.isEmpty());//没有选中，则灰化按钮
        selectAllCheckBox.setChecked(allSelected);//更新全选按钮状态
    }

    //根据是否选中，更新标题
    private void updateTitle() {
        // In selection mode the title counts selected items against all items, e.g. 3 of 12 shows
        // "3/12".
        if (selectMode == 0) {
            setTitle(FileUtils.getFileNameOrEmpty(albumPath));
        } else if (selectedPaths != null && adapter != null) {
            setTitle(selectedPaths.size() + "/" + adapter.getItemCount());
        }
    }

    /**
     * Returns false when either extra is missing; the names list is checked first, so a missing
     * album path is only noticed after imageNames is already set.
     */
    private boolean readArguments(Intent intent) {
        /** 相册图片名称列表 */
        imageNames = intent.getStringArrayListExtra(imageNamesKey);
        if (imageNames == null)
            return false;
        /** 所选相册全路径名 */
        albumPath = intent.getStringExtra(albumPathKey);
        if (albumPath == null)
            return false;
        return true;
    }

    @SuppressWarnings("deprecation")
    private void bindViews() {
        actionButton = (Button) findView(R.id.action_button);
        // Starts with a count of 0, matching the empty selection.
        actionButton.setText(getString(R.string.add_to_image_vault, 0));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLock();
            }
        });

        selectAllCheckBox = (CheckBox) findView(R.id.action_select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new checked state decides the mode: checking enters selection mode and
                // unchecking leaves it, and either way the previous selection is cleared first.
                allSelected = selectAllCheckBox.isChecked();//更新全选按钮状态
                selectMode = (allSelected == true) ? 1 : 0;
                selectedPaths.clear();
                if (allSelected) {
                    //遍历文件
                    for (String name : imageNames) {
                        String filePath = resolveFilePath(name);
                        // Only files still on disk are added, so with 10 names of which 2 are
                        // missing, 8 paths are selected and the title reads "8/10" while
                        // allSelected stays true.
                        if (fileExists(filePath)) {
                            selectedPaths.add(filePath);//设置选中状态
                        }
                    }
                }
                // A full rebind makes every visible tick follow the new selectedPaths.
                adapter.notifyDataSetChanged();
                refreshUi();
            }
        });
    }

    /**
     * 设置Recycleview和adapter的相关初始化
     */
    private void setupRecyclerView() {
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
        RecyclerView recyclerView = (RecyclerView) loadingView.getDataView();

        LoadingStateViews.setupLoadingView(this, loadingView);

        LoadingStateHandler handler = new LoadingStateHandler(this, loadingView.getEmptyView());
        handler.setEmptyActionEnabled(true);
        loadingView.setOnStateChangedListener(handler);

        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ImageGridAdapter(this, imageNames);
        recyclerView.setAdapter(adapter);

        // Positions reaching these callbacks are the ones captured when each item was last bound.
        adapter.setOnItemListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                if (holder == null)
                    return;

                if (selectMode == 0) {     //非选择模式下，点击查看图片

                    // The viewer gets the album path, the full name list and the tapped position.
                    ShowImageActivity.start(SelectImagesActivity.this, albumPath, adapter.imagePaths, position, true);

                } else {    //选择模式下，点击切换选中状态
                    toggleItemSelection(position, holder);
                }
            }

            @Override
            public void onItemLongClick(int position, RecyclerView.ViewHolder holder) {
                //非选择模式下长按进入选择模式，并选中该条目
                if (selectMode == 0) {
                    // A long press in browse mode enters selection mode and ticks the pressed
                    // item; in selection mode it does nothing.
                    selectMode = 1;
                    toggleItemSelection(position, holder);
                }
            }
        });

    }

    /**
     * Flips one item's tick and keeps selectedPaths in step with it. The holder's current tick
     * visibility decides the new state, so it relies on binding having set the tick from
     * selectedPaths. Nothing is toggled when the file no longer exists.
     */
    private void toggleItemSelection(int position, RecyclerView.ViewHolder holder) {
        String filePath = resolveFilePath(adapter.imagePaths.get(position));
        if (fileExists(filePath)) {
            if (((ImageGridAdapter.ImageViewHolder) holder).toggleTick()) {
                selectedPaths.add(filePath);//设置选中状态
                // Ticking the last unticked item of, say, 12 makes the size 12 and sets
                // allSelected, which refreshUi copies to the check box.
                if (selectedPaths.size() == adapter.getItemCount()) {//是否全部选中
                    allSelected = true;
                }
            } else {
                selectedPaths.remove(filePath);//设置去掉选中状态
                // Unticking any item clears select-all, and unticking the last one returns to
                // browse mode.
                allSelected = false;
                if (selectedPaths.isEmpty()) {
                    selectMode = 0;
                }
            }
            refreshUi();    //刷新界面
        }
    }

    /**
     * Asks for confirmation before locking; with nothing selected it only shows a toast.
     */
    private void confirmLock() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            MessageDialogBuilder builder = new MessageDialogBuilder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.lock_image_tip);
            builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // When hasPermission returns true the permission request is started instead of
                    // locking; otherwise the selected files are locked at once. onDirectoryPicked
                    // also leads to lockSelectedImages.
                    if (SdCardPermission.getInstance().hasPermission(SelectImagesActivity.this, selectedPaths)) {
                        SdCardPermission.getInstance().requestPermission(SelectImagesActivity.this);

                    } else {
                        lockSelectedImages();
                    }


                }
            });
            builder.create().show();
        } else {
            showToast(R.string.lock_image_not_choose);
        }
    }

    /**
     * For example, album "/sdcard/DCIM" and name "a.jpg" give "/sdcard/DCIM/a.jpg".
     */
    private String resolveFilePath(String name) {
        return albumPath + File.separator + name;
    }

    /**
     * Takes a full path as produced by resolveFilePath, whatever the parameter name says.
     */
    private boolean fileExists(String name) {
        File file = new File(name);
        if (file.exists() == false) {
            Logger.getInstance().debug("dev \"file not found: \" + path");
            return false;
        }
        return true;
    }

    @Subscribe
    public void onDialogBtnClicked(BusHelper.IntWrapper value) {
        // Value 4 launches the system document-tree picker with request code 8712 and value 6
        // deletes the selected images; other values are ignored.
        switch (value.getValue()) {
            case 4:
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 8712);
                break;

            case 6:
                deleteSelectedImages();
                break;

            default:
                break;
        }
    }

    /**
     * 删除选中的图片
     */
    @Deprecated
    private void deleteSelectedImages() {
        // Deletion runs on a background thread, while onPreExecute and onPostExecute run on the
        // main thread around it.
        new AsyncTask() {

            // Snapshot of the selection that the worker iterates, so selectedPaths can be cleared
            // and changed on the main thread meanwhile.
            List<String> selectedPaths_temp;

            @Override
            protected Object doInBackground(Object[] objects) {
                return deleteFiles(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onDeleteFinished((Integer) o);
            }

            protected Integer deleteFiles(Object... objects) {

                int failedNum = 0;
                for (String filePath : selectedPaths_temp) {
                    // A failed delete only raises the count; a successful one sends its path to
                    // deleteHandler, one message per file, so the cache and grid updates happen on
                    // the handler's thread.
                    if (!FileUtils.deleteFile(SelectImagesActivity.this, filePath)) {
                        failedNum++;    //收集删除失败条目数
                    } else {
                        //将删除成功的文件每条独立发送Handler通知
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1;
                        msg.obj = filePath;
                        deleteHandler.sendMessage(msg);
                    }
                }

                return failedNum;
            }

            @Override
            protected void onPreExecute() {
                loadingView.startLoading();    //开始删除动画

                // The copy is taken before clearing; clone returns a new list holding the same
                // path strings.
                selectedPaths_temp = (List) selectedPaths.clone();
                selectedPaths.clear();
            }

            protected void onDeleteFinished(Integer failedNum) {
                loadingView.stopLoading();

                // Any failure outranks success: with 5 selected and 2 failing, only the failure
                // toast carrying 2 appears.
                if (failedNum > 0) //发现有删除失败的情况
                {
                    showToast(getString(R.string.delete_image_fail, failedNum));
                } else {
                    // The success text depends on how many were selected: more than one uses the
                    // plural message.
                    if (selectedPaths_temp.size() > 1)//多条删除成功
                    {
                        showToast(R.string.delete_image_all_success);
                    } else //单条删除成功
                    {
                        showToast(R.string.delete_image_success);
                    }
                }

                // The snapshot is cleared and selection mode is left, so the title, action button
                // and select-all box return to their unselected state.
                selectedPaths_temp.clear();
                selectMode = 0;
                allSelected = false;
                refreshUi();//刷新标题
            }
        }.execute();
    }

    /**
     * 删除文件夹内某个文件后，删除其在Adapter集合中的映射
     */
    @Subscribe
    public void onDelete(FileEvent event) {
        // The event value is a full path; only the part after the last '/' is compared with the
        // names, so "/sdcard/DCIM/a.jpg" looks up "a.jpg".
        if (!TextUtils.isEmpty(event.value)) {
            String fileName = event.value.substring(event.value.lastIndexOf("/") + 1);
            int index = imageNames.indexOf(fileName);
            if (-1 != index) {
                // Removing from imageNames also removes the item from the adapter, which holds the
                // same list.
                imageNames.remove(index);
                adapter.notifyDataSetChanged();
                // The screen closes once the album has no names left.
                if (imageNames.size() == 0)//空文件夹
                {
                    finish();   //空文件夹后退回相册
                }
            }
        }
    }

    @Override
    public void onDirectoryPicked() {
        // Locks the current selection when the base activity reports a picked directory.
        lockSelectedImages();
    }

    private void lockSelectedImages() {
        // The live selectedPaths list is passed, not a copy.
        LockFilesTask lockFilesTask = new LockFilesTask(activity, selectedPaths, new LockFilesTask.LockCallback() {
            @Override
            public void onAllLocked() {
                if (activity != null) {
                    openPhotoSafe();
                }
            }

            @Override
            public void onLockFailed(int failedCount) {
                // The vault screen opens after locking whether every file was locked or some
                // failed.
                openPhotoSafe();
            }
        });

        lockFilesTask.execute();
    }

    private void openPhotoSafe() {
        MajorCommonActivity.startWithFlags(SelectImagesActivity.this, 67174400, PhotoSafeFragment.class.getName());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after supportInvalidateOptionsMenu in refreshUi; swaps the home indicator
        // between a back arrow in browse mode and a close icon in selection mode.
        ActionBar actionBar = getSupportActionBar();

        if (selectMode == 0) {
            if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
        } else {
            if (actionBar != null)
                actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Grid adapter whose items are the album's file names; each is resolved to a full path with
     * the enclosing activity's resolveFilePath and checked against its selectedPaths.
     */
    class ImageGridAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        /**
         * Holds names, not paths, and is the activity's imageNames list itself.
         */
        private ArrayList<String> imagePaths;

        private ItemClickListener itemListener;

        public ImageGridAdapter(Context context, ArrayList<String> imagePaths) {
            inflater = LayoutInflater.from(context);

            this.imagePaths = imagePaths;
        }

        public void setOnItemListener(ItemClickListener itemClickListener) {
            this.itemListener = itemClickListener;
        }

        public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_image_in_album, parent, false);
            ImageViewHolder holder = new ImageViewHolder(itemView);
            return holder;
        }

        public void bindItemHolder(final ImageViewHolder holder, final int position) {
            String filePath = resolveFilePath(imagePaths.get(position));

            File file = new File(filePath);
            // Thumbnails are decoded at 100 by 90 dp converted to pixels and centre-cropped into
            // the cell.
            int THUMB_WIDTH = DensityUtils.dip2px(SelectImagesActivity.this, 100.0f);
            int THUMB_HEIGHT = DensityUtils.dip2px(SelectImagesActivity.this, 90.0f);
            // When the file is missing, any pending load is cancelled and the error image is shown.
            if (file.exists()) {
                // Files ending in ".mxloc" are loaded through the Uri from CryptoFiles.toUri
                // instead of the File itself.
                if (filePath.endsWith(".mxloc")) {//已加密照片，走加密解密通道加载照片
                    Picasso.with(SelectImagesActivity.this).load(CryptoFiles.toUri(file)).resize(THUMB_WIDTH, THUMB_HEIGHT)
                            .placeholder(R.drawable.pic_load).error(R.drawable.pic_fail).centerCrop().into(holder.image);
                } else {//未加密照片直接加载
                    Picasso.with(SelectImagesActivity.this).load(file).resize(THUMB_WIDTH, THUMB_HEIGHT)
                            .placeholder(R.drawable.pic_load).error(R.drawable.pic_fail).centerCrop().into(holder.image);
                }
            } else {
                Picasso.with(SelectImagesActivity.this).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.pic_fail);
            }

            // Binding always resets the tick from selectedPaths, which is what
            // notifyDataSetChanged relies on after select-all or leaving selection mode.
            if (selectedPaths.contains(filePath)) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.GONE);
            }

            // The listeners capture position and holder at bind time; a full rebind after a
            // removal refreshes them.
            if (itemListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onItemClick(position, holder);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemListener.onItemLongClick(position, holder);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            /**
             * 展示图片
             */
            public ImageView image;

            public ImageView tickView;

            public ImageViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.siv_image);
                tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
            }

            /**
             * 翻转选中按钮图片，非选中按钮则选中，反之不选中
             */
            public boolean toggleTick() {

                boolean isVisible;

                int visibility = tickView.getVisibility();

                if (visibility == View.VISIBLE) {
                    tickView.setVisibility(View.GONE);
                    isVisible = false;
                } else {
                    tickView.setVisibility(View.VISIBLE);
                    isVisible = true;
                }

                return isVisible;
            }
        }
    }
}

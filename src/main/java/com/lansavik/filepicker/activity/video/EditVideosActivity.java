/*
 * Shows the videos of one album folder in a three-column grid, opens a tapped video, and lets the
 * user select videos by long press or select-all and then remove them. A confirmation dialog's
 * button code arrives over the event bus, and it starts either a delete task or an unlock task, or
 * first opens a directory picker. Each task snapshots and clears selectedPaths, then sends every
 * processed path to the main handler. The handler drops the cached thumbnail, removes the name
 * from videoNames, and posts a FileEvent. selectionMode, selectedPaths, allSelected and videoNames
 * are shared by the click handlers, the adapter and the tasks, and refreshState pushes them to the
 * title, action button, checkbox and menu.
 */
package com.lansavik.filepicker.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.activity.DialogActivity;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.filepicker.util.StorageUtils;
import com.lansavik.filepicker.util.VideoThumbnailHandler;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.module.lockcommon.util.AnimationUtils2;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class EditVideosActivity extends BasePickerActivity {

    /**
     * Simple class name, used as a prefix for the three intent extra keys below.
     */
    private static final String TAG = EditVideosActivity.class.getSimpleName();
    private final static String ALBUM_PATH_KEY = TAG+"_ALBUM_PATH";
    private final static String MAX_COUNT_KEY = TAG+"_MAX_COUNT";
    private final static String VIDEO_NAMES_KEY = TAG+"_VIDEO_NAMES";
    /**
     * Folder holding the videos. A video's full path is this folder, a slash and one entry of
     * videoNames.
     */
    private String albumPath;
    /**
     * File names inside albumPath, one grid cell each in the same order. Entries are removed as
     * videos leave the album, and the activity finishes once none remain.
     */
    private ArrayList<String> videoNames;
    private VideoAdapter adapter;
    private SimpleViewWithLoadingState loadingView;
    private LoadingDialog progressDialog;
    private Button actionButton;
    private CheckBox selectAllCheckBox;
    /**
     * Mirrors the select-all checkbox. It becomes true when the ticked count reaches the item
     * count and false on any untick.
     */
    private boolean allSelected;
    private Picasso imageLoader;
    private VideoThumbnailHandler requestHandler;
    /**
     * Most recently started delete or unlock task, kept so onDestroy can cancel it if it is still
     * running.
     */
    private ComputeTask<Integer> pendingTask;
    private final int defaultMode = 1;
    /**
     * 0 means browsing, where a tap opens the video. Any other value means selecting, where a tap
     * toggles the tick. It also picks the home icon and the title format.
     */
    private int selectionMode = 0;
    /**
     * Full paths of the ticked videos. bindItem checks membership here to redraw ticks, so entries
     * must be built the same way as in bindItem.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Starts the screen for a result. Without both an album path and a name list, the activity
     * finishes at once in onCreate.
     */
    public static void launch(Activity activity,String albumPath,ArrayList<String> videoNames,int maxCount,int requestCode){
        Intent intent = new Intent(activity,EditVideosActivity.class);
        intent.putExtra(MAX_COUNT_KEY,maxCount);
        intent.putExtra(ALBUM_PATH_KEY,albumPath);
        intent.putStringArrayListExtra(VIDEO_NAMES_KEY,videoNames);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_edit_videos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bus registration comes before the intent check, and onDestroy still runs after
        // finish(), so the registration is released either way.
        super.onCreate(savedInstanceState);
        BusHelper.register(this);
        if(!parseIntent(getIntent())){
            finish();
            return;
        }
        setTitle(FileUtils.getFileName(albumPath));
        initActionViews();
        initRecyclerView();
        bindHideTip();
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        requestHandler = new VideoThumbnailHandler();
        // A private Picasso instance carries the thumbnail request handler, so album cells load
        // frames through it rather than through a shared loader. onDestroy shuts this instance
        // down.
        imageLoader = new Picasso.Builder(getApplicationContext())
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso loader, Uri uri, Exception exception) {

                    }
                }).addRequestHandler(requestHandler).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        if(imageLoader != null){
            imageLoader.shutdown();
        }
        // Cancels a delete or unlock still in progress when the screen is destroyed.
        if(TaskUtil.isActive(pendingTask)){
            TaskUtil.cancelIfActive(pendingTask);
            pendingTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // In selection mode, the home button only leaves selection mode and clears every tick.
            // It does not close the screen.
            if(selectionMode != 0){
                selectionMode = 0;
                selectedPaths.clear();
                adapter.notifyDataSetChanged();
                allSelected = false;
                refreshState();
                return true;
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu invalidation makes onCreateOptionsMenu run again, which swaps the home icon. The
     * button shows the selected count and stays disabled while nothing is selected.
     */
    private void refreshState() {
        supportInvalidateOptionsMenu();
        updateTitle();
        actionButton.setText(getString(R.string.remove_from_video_vault, selectedPaths.size()));
        actionButton.setEnabled(!selectedPaths.isEmpty());
        selectAllCheckBox.setChecked(allSelected);
    }

    /**
     * Outside selection mode the title is the album folder name. Inside it shows the selected
     * count over the total, for example 2 selected of 9 gives "2/9".
     */
    private void updateTitle() {
        if(selectionMode == 0){
            setTitle(FileUtils.getFileName(albumPath));
        }else if(selectedPaths!=null&&adapter!=null){
            setTitle(selectedPaths.size() + "/" + adapter.getItemCount());
        }
    }

    /**
     * On Android the separator is '/', so this yields the same string as the albumPath + "/" +
     * name form used in toggleItem and bindItem, and selectedPaths lookups match.
     */
    private String buildVideoPath(String videoName){
        return albumPath+ File.separator+videoName;
    }

    /**
     * Both extras are required. Returning false makes onCreate finish before any view is built.
     */
    private boolean parseIntent(Intent intent) {
        videoNames = intent.getStringArrayListExtra(VIDEO_NAMES_KEY);
        if(videoNames == null) return false;
        albumPath = intent.getStringExtra(ALBUM_PATH_KEY);
        if(albumPath == null) return false;
        return true;
    }


    private void bindHideTip(){
        final View topLayout = findView(R.id.top_layout);
        ImageView hideImageView = (ImageView) findView(R.id.hide_tip);
        hideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the top tip layout upward by its own height, from 0 to -height, moving it
                // out of view.
                AnimationUtils2.translateY(topLayout, 0, -topLayout.getHeight());
            }
        });
    }


    private void initActionViews() {
        actionButton = (Button) findView(R.id.action_button);
        actionButton.setText(getString(R.string.remove_from_video_vault, 0));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClicked();
            }
        });

        selectAllCheckBox = (CheckBox) findView(R.id.action_select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box enters selection mode with all videos ticked, and unchecking
                // leaves selection mode with none. Files missing on disk are skipped, so the count
                // can stay below the item count.
                allSelected = selectAllCheckBox.isChecked();
                selectionMode = allSelected ? 1: 0;
                selectedPaths.clear();
                if(allSelected){
                    for (String videoName:videoNames){
                        String videoPath = buildVideoPath(videoName);
                        if(new File(videoPath).exists()){
                            selectedPaths.add(videoPath);
                        }
                    }
                }
                // A full rebind is needed because bindItem redraws every tick from selectedPaths.
                adapter.notifyDataSetChanged();
                refreshState();
            }
        });
    }

    private void initRecyclerView() {
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
        final RecyclerView dl = (RecyclerView) loadingView.getDataView();

        LoadingStateViews.setupLoadingView(this, loadingView);
        LoadingStateHandler handler = new LoadingStateHandler(this, loadingView.getEmptyView());
        handler.setEmptyActionEnabled(true);
        loadingView.setOnStateChangedListener(handler);

        // The grid uses three columns. Cells get their click handlers only after their thumbnail
        // finishes loading, as set up in bindItem.
        dl.setLayoutManager(new GridLayoutManager(this,3));
        dl.setItemAnimator(new DefaultItemAnimator());
        adapter = new VideoAdapter(this);
        dl.setAdapter(adapter);
        adapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index,RecyclerView.ViewHolder holder) {
                // The index was captured when the cell was bound. After removals it can point past
                // the shrunken list, so out-of-range taps are ignored.
                if(holder ==null) return;
                if(index >= videoNames.size()) return;
                if(selectionMode == 0){
                    ShowVideoActivity.start3(EditVideosActivity.this,albumPath,
                            videoNames,index,false);
                }else{
                    toggleItem(index,holder);
                }
            }

            @Override
            public void onItemLongClick(int index, RecyclerView.ViewHolder holder) {
                // A long press only enters selection mode from browse mode. The pressed item
                // becomes the first tick.
                if(selectionMode == 0 && index < videoNames.size()){
                    selectionMode = 1;
                    toggleItem(index,holder);
                }
            }
        });
    }

    /**
     * Flips one cell's tick and keeps the selection state consistent. A file missing on disk is
     * ignored and its tick is left unchanged. For example, with 3 items and 2 ticked, ticking the
     * third makes the size 3, equal to the count, so allSelected becomes true. Unticking the only
     * selected video empties the list and returns to browse mode.
     */
    private void toggleItem(int index, RecyclerView.ViewHolder holder) {
        String videoPath = albumPath+"/"+videoNames.get(index);
        VideoAdapter.VideoViewHolder vh = (VideoAdapter.VideoViewHolder)holder;
        if(!new File(videoPath).exists()) {
            return;
        }
        if(vh.toggleTick()){
            selectedPaths.add(videoPath);
            if(selectedPaths.size()==adapter.getItemCount()){
                allSelected = true;
            }
        }else{
            selectedPaths.remove(videoPath);
            allSelected = false;
            if(selectedPaths.isEmpty()){
                selectionMode = 0;
            }
        }
        refreshState();
    }

    /**
     * Grid adapter over videoNames. It reads the activity's albumPath, selectedPaths, imageLoader
     * and requestHandler directly.
     */
    class VideoAdapter extends RecyclerView.Adapter{

        public class VideoViewHolder extends RecyclerView.ViewHolder{

            public ImageView thumbView;
            public ImageView tickView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.siv_thumb);
                tickView = (ImageView)itemView.findViewById(R.id.iv_tick);
            }

            /**
             * Uses the tick view's visibility as the cell's selection state. It hides a visible
             * tick or shows a hidden one and returns true when the tick is now shown.
             */
            public boolean toggleTick(){
                if(tickView.getVisibility() == View.VISIBLE){
                    tickView.setVisibility(View.GONE);
                    return false;
                }else{
                    tickView.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        private ItemClickListener itemListener;
        private LayoutInflater inflater;
        private int thumbSize;
        public VideoAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        /**
         * Also computes the 100dp thumbnail size. thumbSize stays 0 until this runs, so it has to
         * be called before cells are bound, as initRecyclerView does.
         */
        public void setItemListener(ItemClickListener listener){
            itemListener = listener;
            thumbSize = DensityUtils.dipToPx(EditVideosActivity.this,100);
        }
        public VideoViewHolder createHolder(ViewGroup viewGroup, int i){
            return new VideoViewHolder(
                    inflater.inflate(R.layout.item_video_in_album,viewGroup,false));
        }
        /**
         * Starts the thumbnail load and attaches the click handlers in its callback. After a
         * successful load, taps and long presses go to itemListener with this bind-time position.
         * After a failed load, a tap only shows a toast and no long-press handler is set here.
         */
        public void bindItem(final VideoViewHolder viewHolder, final int position){
            final String videoPath = albumPath+"/"+videoNames.get(position);
            Callback callback = new Callback() {

                @Override
                public void onSuccess() {
                    if(itemListener != null){
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemListener.onItemClick(position,viewHolder);
                            }
                        });
                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                itemListener.onItemLongClick(position,viewHolder);
                                return true;
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    if(itemListener != null){
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast(R.string.bad_video_tip);
                            }
                        });
                    }
                }
            };
            // The URI starts with the request handler's scheme and a colon before the file path,
            // so it is aimed at the handler registered on this Picasso instance in onCreate.
            imageLoader.load(requestHandler.scheme+":"+videoPath)
                    .resize(thumbSize, thumbSize)
                    .placeholder(R.drawable.pic_load)
                    .error(R.drawable.video_fail)
                    .centerCrop()
                    .into(viewHolder.thumbView,callback);
            // Ticks are redrawn from selectedPaths on every bind, so reused cells do not keep
            // another video's tick.
            if(selectedPaths.contains(videoPath)){
                viewHolder.tickView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tickView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return videoNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((VideoViewHolder) viewHolder,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    /**
     * Only asks for confirmation here. The dialog's two buttons are cancel and move out, and
     * nothing is removed in this method.
     */
    private void onRemoveClicked(){
        if(selectedPaths == null || selectedPaths.size() <=0 ){
            showToast(R.string.lock_video_not_choose);
            return;
        }
        DialogActivity.showDialog(this,getString(R.string.tip),
                getString(R.string.unlock_video_tip),
                getString(R.string.global_cancel), getString(R.string.move_out));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar bar = getSupportActionBar();
        if(selectionMode == 0){
            if(bar != null){
                bar.setHomeAsUpIndicator(R.drawable.icon_back);
            }
        }else{
            if(bar != null){
                bar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
            }
        }
        return true;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDialogBtnClicked(BusHelper.IntWrapper ret){
        if(!StorageUtils.isExternalStorageMounted()){
            return;
        }
        int btnId = ret.getValue();
        switch (btnId) {
            case 2://解锁
                // If SdCardPermission.hasPermission returns true for the selected paths, a
                // permission request is made. Otherwise the unlock task starts immediately.
                if(SdCardPermission.getInstance().hasPermission(this,selectedPaths)){
                    SdCardPermission.getInstance().requestPermission(this);
                }else
                    startUnlockTask();
                break;
            case 4:
                if(StorageUtils.isExternalStorageMounted()){
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(i, 8712);
                }
                break;
            case 6:
                startDeleteTask();
                break;
        }
    }

    /**
     * Deletes the selected videos. Each deleted path is sent to the handler rather than changing
     * the list from compute, and the task's result is the number of failures.
     */
    private void startDeleteTask() {
        pendingTask = new ComputeTask<Integer>(){
            List<String> paths;
            @Override
            protected void onStart() {
                super.onStart();
                progressDialog.setTitle(R.string.deleting);
                progressDialog.show();
                // Snapshots and then clears the selection before compute runs, so later ticks
                // cannot change the list being processed.
                paths = (List<String>)selectedPaths.clone();
                selectedPaths.clear();
            }

            @Override
            protected Integer compute() {
                int fails = 0;
                for(String path:paths){
                    if(!FileUtils.deleteFile(EditVideosActivity.this, path)){
                        fails++;
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = path;
                        EditVideosActivity.this.handler.sendMessage(msg);
                    }
                }
                return fails;
            }

            @Override
            protected void onResult(Integer result, Exception error) {
                super.onResult(result, error);
                progressDialog.dismiss();
                // Successful deletions have already left the grid through the handler, so only the
                // failure count is reported. For example, 5 selected with 2 failures gives a toast
                // with 2 while 3 cells are gone.
                if(result > 0){
                    showToast(getString(R.string.delete_video_fail,result));
                }else{
                    showToast(R.string.delete_video_success);
                }
                paths.clear();
                selectionMode = 0;
                allSelected = false;
                refreshState();
            }
        };
        pendingTask.execute();
    }

    /** A video deleted, locked or unlocked in ShowVideoActivity leaves this list too. */
    @Subscribe
    public void onUnlocked(FileEvent event) {
        // Events posted by this activity's own handler arrive here too, because Otto delivers
        // posts synchronously. removeFromList then finds the name already removed and returns
        // early.
        if (!TextUtils.isEmpty(event.value)) {
            removeFromList(event.value);
        }
    }

    private void removeFromList(String path) {
        // Keeps the text after the last slash, for example "/a/b/clip.mp4" becomes "clip.mp4", and
        // looks it up among the album names. The first matching name is removed, and an unknown
        // name changes nothing.
        String name = path.substring(path.lastIndexOf("/") + 1);
        int index = videoNames.indexOf(name);
        if(index == -1) return;
        videoNames.remove(index);
        adapter.notifyDataSetChanged();
        // With no videos left the screen closes, and the progress dialog is dismissed first so it
        // does not outlive the activity.
        if(videoNames.size()==0){
            progressDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onDirectoryPicked() {
        startUnlockTask();
    }

    /**
     * Moves the selected videos out of the album in two ways. A path inside the external cache
     * path is moved to the external storage root plus everything after "lock_videos". For example,
     * ".../lock_videos/Movies/a.mp4" goes to root + "/Movies/a.mp4". Other paths go through
     * FileUtils.unlockFile.
     */
    private void startUnlockTask(){
        if(!StorageUtils.isExternalStorageMounted()){
            showToast(R.string.sd_not_mounted);
            return;
        }
        // It has the same snapshot, per-path message and failure-count shape as the delete task,
        // so the grid updates the same way.
        pendingTask = new ComputeTask<Integer>(){
            List<String> paths;
            @Override
            protected void onStart() {
                super.onStart();
                progressDialog.setTitle(R.string.unlocking);
                progressDialog.show();
                paths = (List<String>)selectedPaths.clone();
                selectedPaths.clear();
            }

            @Override
            protected Integer compute() {
                int fails = 0;
                for(String path:paths){

                    boolean ok = false;
                    if(path.contains(StorageUtils.getExternalCachePath(EditVideosActivity.this))){
                        String targetPath = StorageUtils.getExternalStorageRoot() + path.substring(
                                path.indexOf("lock_videos")+"lock_videos".length());

                        boolean success = FileUtils.moveFile(
                                EditVideosActivity.this,
                                path,
                                targetPath,
                                false);
                        ok = success;
                    }else{
                        ok = FileUtils.unlockFile(EditVideosActivity.this, path);
                    }

                    // Only successes are forwarded for removal from the grid. Failed paths stay
                    // listed but are no longer selected.
                    if(ok){
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = path;
                        EditVideosActivity.this.handler.sendMessage(msg);
                    }else{
                        fails++;
                    }
                }
                return fails;
            }

            @Override
            protected void onResult(Integer result, Exception error) {
                super.onResult(result, error);
                progressDialog.dismiss();
                if(result > 0){
                    showToast(getString(R.string.unlock_video_fail,result));
                }else{
                    showToast(R.string.unlock_video_all_success);
                }
                paths.clear();
                // After an unlock the screen always leaves selection mode, as it does after a
                // delete.
                selectionMode = 0;
                allSelected = false;
                refreshState();
            }
        };
        pendingTask.execute();
    }

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that builds the
     * activity. The tasks send it messages instead of changing the list from compute. The message
     * code is not checked, and every message's obj is treated as a removed video path.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String path = (String)msg.obj;
            // Drops the thumbnail cached for this file, then removes the name from the grid, then
            // tells other screens through the bus that the path has left the album.
            imageLoader.invalidate(new File(path));
            removeFromList(path);
            BusHelper.getBus().post(new FileEvent(path));
            return true;
        }
    });

}

/*
 * Shows the videos of one album in a three-column grid and lets the user pick some of them for the
 * video vault. The album path and a VideoInfo list arrive in the launching Intent. selectMode,
 * selectedPaths and allSelected hold the selection state. The tap handlers, the select-all box,
 * the home button and the adapter all share them, and the adapter reads selectedPaths to draw
 * ticks. After each change, refreshSelectionState redraws the title, the home icon, the action
 * button and the checkbox. Tapping a video with no selection active opens ShowVideoActivity. The
 * action button confirms, may ask for storage access, then runs LockFilesTask and opens
 * VideoSafeFragment.
 */
package com.lansavik.filepicker.activity.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.model.VideoInfo;
import com.lansavik.filepicker.fragment.VideoSafeFragment;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.LockFilesTask;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.filepicker.util.VaultDialogs;
import com.lansavik.filepicker.util.VideoThumbnailHandler;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.majorui.MajorCommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class SelectVideoActivity extends BasePickerActivity {
    private SimpleViewWithLoadingState loadingView;
    private ArrayList<VideoInfo> videoInfos;
    /**
     * Value stored in selectMode while the user is selecting; 0 means browsing, where a tap opens
     * the viewer instead of toggling a tick.
     */
    private final int modeNormal = 1;
    private int selectMode = 0;
    /**
     * Absolute paths of the ticked videos in click order; the tick shown on each cell and the
     * counts in the title and button all come from this list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private Button actionButton;
    private CheckBox selectAllBox;

    private VideoThumbnailHandler pathProvider;
    private Picasso imageLoader;
    private ComputeTask<Integer> eventRegistry;
    private SelectVideoActivity.VideoAdapter adapter;
    /**
     * True once every grid item is ticked; refreshSelectionState copies it into selectAllBox.
     */
    private boolean allSelected;
    private String albumPath;
    /**
     * Paths relative to albumPath, in the same order as videoInfos, so a grid position is also a
     * valid index here; ShowVideoActivity joins them back onto the album path.
     */
    private ArrayList<String> videoPaths;
    /**
     * Each message carries a file path in obj; the callback hands that File to imageLoader and
     * posts a FileEvent for the path on the bus.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String filePath = (String) message.obj;
            imageLoader.invalidate(new File(filePath));
            BusHelper.getBus().post(new FileEvent(filePath));
            return true;
        }
    });

    @Override
    protected void onInitView() {
        final Intent intent = getIntent();
        // Without an intent there is no album to show, so the screen closes before any layout is
        // set.
        if (intent == null) {
            finish();
        } else {
            setContentView(R.layout.activity_select_video);
            // Registering here lets onDelete and onDialogBtnClicked receive bus events; onDestroy
            // unregisters.
            BusHelper.register(this);
            albumPath = intent.getStringExtra("_ALBUM_PATH");
            videoInfos = intent.getParcelableArrayListExtra("videoInfos");
            if (videoInfos == null) {
                videoInfos = new ArrayList<>();
            }
            videoPaths = new ArrayList<>(videoInfos.size());
            if (videoInfos != null) {
                for (VideoInfo info : videoInfos) {
                    // Strips the album prefix so only the name inside the album remains, e.g.
                    // albumPath "/sdcard/A" and path "/sdcard/A/v.mp4" give "v.mp4".
                    String videoPath = info.path.replace(albumPath + "/", "");
                    videoPaths.add(videoPath);
                }
            }
            setTitle(FileUtils.getFileNameOrEmpty(albumPath));
            bindActionViews();
            initRecyclerView();
            pathProvider = new VideoThumbnailHandler();
            // The thumbnail handler is passed into the builder, and its scheme is later prefixed
            // to every path bound in the grid.
            imageLoader = new Picasso.Builder(getApplicationContext()).addRequestHandler(pathProvider).build();
        }
    }

    private void bindActionViews() {
        actionButton = (Button) findView(R.id.action_button);
        // The button label includes the selection count and starts at 0.
        actionButton.setText(getString(R.string.add_to_video_vault, 0));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked();
            }
        });

        selectAllBox = (CheckBox) findView(R.id.action_select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox state alone decides the new mode: checked enters selection mode,
                // unchecked returns to browsing.
                allSelected = selectAllBox.isChecked();
                selectMode = allSelected ? modeNormal : 0;

                // Clearing first means checking the box again cannot add a path twice, and
                // unchecking leaves nothing selected.
                selectedPaths.clear();
                if (allSelected) {
                    for (VideoInfo entry : videoInfos) {
                        // Only files still on disk are added. After select-all, selectedPaths can
                        // therefore be shorter than the grid while allSelected stays true.
                        if (new File(entry.path).exists()) {
                            selectedPaths.add(entry.path);
                        }
                    }
                }

                // A full rebind is needed because bindItem redraws each tick from selectedPaths.
                adapter.notifyDataSetChanged();
                refreshSelectionState();
            }
        });
    }

    private void initRecyclerView() {
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
        RecyclerView dataView = (RecyclerView) loadingView.getDataView();
        LoadingStateViews.setupLoadingView(this, loadingView);
        LoadingStateHandler stateHandler = new LoadingStateHandler(SelectVideoActivity.this, loadingView.getEmptyView());
        stateHandler.setEmptyActionEnabled(true);
        loadingView.setOnStateChangedListener(stateHandler);

        dataView.setLayoutManager(new GridLayoutManager(this, 3));
        dataView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SelectVideoActivity.VideoAdapter(this);
        adapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position, RecyclerView.ViewHolder holder) {
                if (holder == null) {
                    return;
                }

                // While browsing, a tap opens the viewer at the same index with lockType true;
                // while selecting, it toggles that cell.
                if (selectMode == 0) {
                    ShowVideoActivity.start3(SelectVideoActivity.this, albumPath, videoPaths, position, true);
                } else {
                    toggleSelection(position, holder);
                }
            }

            @Override
            public void onItemLongClick(final int position, RecyclerView.ViewHolder holder) {
                // A long press only starts selection mode with the pressed item ticked; during
                // selection it does nothing.
                if (selectMode == 0) {
                    selectMode = modeNormal;
                    toggleSelection(position, holder);
                }
            }
        });
        dataView.setAdapter(adapter);
    }

    /**
     * Flips the tick on the given cell and keeps selectedPaths in step with it; files missing on
     * disk are ignored so they can never be selected. Adding sets allSelected when the count
     * reaches the item count (e.g. the 5th of 5). Removing always clears allSelected, and removing
     * the last path returns to browse mode, so the next tap opens the viewer again.
     */
    private void toggleSelection(final int position, RecyclerView.ViewHolder holder) {
        final String videoPath = videoInfos.get(position).path;
        if (!new File(videoPath).exists()) {
            return;
        }
        SelectVideoActivity.VideoAdapter.VideoViewHolder itemHolder = (SelectVideoActivity.VideoAdapter.VideoViewHolder) holder;
        if (itemHolder.toggleTick()) { // added
            selectedPaths.add(videoPath);
            if (selectedPaths.size() == adapter.getItemCount()) {
                allSelected = true;
            }
        } else { // removed
            selectedPaths.remove(videoPath);
            allSelected = false;

            if (selectedPaths.isEmpty()) {
                selectMode = 0;
            }
        }

        refreshSelectionState();
    }

    private void onActionButtonClicked() {
        // An empty selection only gets a toast; the confirm dialog appears only when at least one
        // path is ticked.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            VaultDialogs.showLockDialog(activity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When the SdCardPermission check returns true, access is requested and
                    // locking waits for onDirectoryPicked; otherwise locking starts at once.
                    if (SdCardPermission.getInstance().hasPermission(SelectVideoActivity.this, selectedPaths)) {
                        SdCardPermission.getInstance().requestPermission(SelectVideoActivity.this);
                    } else {
                        lockSelectedVideos();
                    }
                }
            });
        } else {
            showToast(R.string.lock_video_not_choose);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getSupportActionBar();
        if (selectMode == 0) {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
            }
        } else {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
        if (TaskUtil.isActive(eventRegistry)) {
            TaskUtil.cancelIfActive(eventRegistry);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In selection mode, home cancels the selection and keeps the screen open; the
                // event is consumed so the base class never sees it.
                if (selectMode != 0) {
                    selectMode = 0;
                    selectedPaths.clear();
                    adapter.notifyDataSetChanged();
                    allSelected = false;

                    refreshSelectionState();
                    return true;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshSelectionState() {
        // Must run after every change to selectMode, selectedPaths or allSelected, or the title,
        // icon, button and checkbox show stale values.
        supportInvalidateOptionsMenu();
        updateTitle();
        actionButton.setText(getString(R.string.add_to_video_vault, selectedPaths.size()));
        // The button is disabled while nothing is selected.
        actionButton.setEnabled(!selectedPaths.isEmpty());
        selectAllBox.setChecked(allSelected);
    }

    /**
     * Shows the album name while browsing and "selected/total" while selecting, e.g. 2 ticked of 9
     * gives "2/9".
     */
    private void updateTitle() {
        if (selectMode == 0) {
            setTitle(FileUtils.getFileName(albumPath));
        } else if (null != selectedPaths && null != adapter) {
            setTitle(selectedPaths.size() + "/" + adapter.getItemCount());
        }
    }

    @Subscribe
    public void onDialogBtnClicked(BusHelper.IntWrapper type) {
        // A bus value of 4 launches the system document-tree picker with request code 8712.
        if (type.getValue() == 4) {
            Intent permissionintent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(permissionintent, 8712);
        }
    }

    @Subscribe
    public void onDelete(FileEvent event) {
        if (!TextUtils.isEmpty(event.value)) {
            Iterator<VideoInfo> iterator = videoInfos.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                VideoInfo info = iterator.next();
                if (event.value.equals(info.path)) {
                    iterator.remove();
                    videoPaths.remove(index);
                    selectedPaths.remove(info.path);
                    break;
                }
                index++;
            }
            adapter.notifyDataSetChanged();
            refreshSelectionState();
            if (videoInfos.size() == 0) {
                finish();
            }
        }
    }

    @Override
    public void onDirectoryPicked() {
        lockSelectedVideos();
    }

    private void lockSelectedVideos() {
        // Both outcomes open the vault, but on full success only while activity is non-null.
        LockFilesTask lockTask = new LockFilesTask(activity, selectedPaths, new LockFilesTask.LockCallback() {
            @Override
            public void onAllLocked() {
                if (activity != null) {
                    openVideoVault();
                }
            }

            @Override
            public void onLockFailed(int failedCount) {
                openVideoVault();
            }
        });
        lockTask.setImageMode(false);
        lockTask.execute();
    }

    private void openVideoVault() {
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NO_ANIMATION
        MajorCommonActivity.startWithFlags(this, 67174400, VideoSafeFragment.class.getName());
    }

    /**
     * Binds videoInfos to grid cells, reading selectedPaths, imageLoader and pathProvider from the
     * enclosing activity.
     */
    class VideoAdapter extends RecyclerView.Adapter<SelectVideoActivity.VideoAdapter.VideoViewHolder> {
        private LayoutInflater inflater;
        private ItemClickListener itemListener;
        private int thumbWidth;
        private int thumbHeight;

        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Also computes the thumbnail size, 100x90 dp in pixels. It must run before any binding,
         * or the sizes stay 0; initRecyclerView calls it before setAdapter.
         */
        public void setItemListener(ItemClickListener listener) {
            itemListener = listener;
            thumbWidth = DensityUtils.dip2px(SelectVideoActivity.this, 100.0F);
            thumbHeight = DensityUtils.dip2px(SelectVideoActivity.this, 90.0F);
        }

        @Override
        public SelectVideoActivity.VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createHolder(parent, position);
        }

        @Override
        public void onBindViewHolder(SelectVideoActivity.VideoAdapter.VideoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public SelectVideoActivity.VideoAdapter.VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            return new SelectVideoActivity.VideoAdapter.VideoViewHolder(inflater.inflate(R.layout.item_video_in_album, parent, false));
        }

        /**
         * Click handling is attached only inside displayListener's callbacks, so a cell has no tap
         * handler until imageLoader calls one of them. a() wires tap and long press to
         * itemListener; b() wires only a tap that shows a toast, so such a cell cannot be
         * selected.
         */
        public void bindItem(final SelectVideoActivity.VideoAdapter.VideoViewHolder holder, final int position) {
            String videoPath = videoInfos.get(position).path;
            Callback displayListener = new Callback() {
                @Override
                public void onSuccess() {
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
                                return true;
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    if (itemListener != null){
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast(R.string.bad_video_tip);
                            }
                        });
                    }
                }
            };
            // The thumbnail request path is the handler's scheme, a colon, then the video path.
            imageLoader.load(pathProvider.scheme + ":" + videoPath).resize(thumbWidth, thumbHeight)
                    .placeholder(R.drawable.pic_load).error(R.drawable.video_fail).centerCrop().into(holder.thumbView, displayListener);
            // The tick is set on every bind, so a recycled holder never shows another item's
            // state.
            if (selectedPaths.contains(videoPath)) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return videoInfos.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbView;
            public ImageView tickView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.siv_thumb);
                tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
            }

            /**
             * The tick's visibility is the state; the method flips it and returns true when the
             * item is now ticked.
             */
            public boolean toggleTick() {
                boolean selected;
                if (tickView.getVisibility() == View.VISIBLE) {
                    tickView.setVisibility(View.GONE);
                    selected = false;
                } else {
                    tickView.setVisibility(View.VISIBLE);
                    selected = true;
                }
                return selected;
            }
        }

    }
}

/*
 * Pages through the videos of one album full screen, one thumbnail per page with a play button,
 * and offers delete and lock or unlock for the page in view. start3 packs the album path, the
 * relative file names, the start position and lockType into the Intent, and initContent builds
 * nothing if any of them is missing. Each menu action stores pendingAction and currentVideoPath,
 * shows a confirm dialog, and then either requests storage access, resuming through
 * onDirectoryPicked, or runs the action at once. Every action that completes posts a FileEvent for
 * the path on the bus and finishes the screen.
 */
package com.lansavik.filepicker.activity.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.LockFilesTask;
import com.lansavik.filepicker.util.StorageUtils;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.filepicker.util.VaultDialogs;
import com.lansavik.filepicker.util.VideoThumbnailHandler;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

public class ShowVideoActivity extends BasePickerActivity implements View.OnClickListener {

    private ArrayList<String> videoItems;
    private String albumPath;
    /**
     * 1 after delete was chosen and 2 after the lock or unlock item; onDirectoryPicked reads it to
     * know which action to resume.
     */
    private int pendingAction;
    /**
     * Absolute path captured when a menu action is chosen. The dialog callbacks and worker thread
     * use this value rather than the pager position, which can change meanwhile.
     */
    private String currentVideoPath;
    private LoadingDialog progressDialog;
    private VideoThumbnailHandler pathProvider;
    private Picasso imageLoader;
    /**
     * When true, the menu item shows the lock icon and title and confirming runs unlockVideo; when
     * false, confirming runs lockVideo.
     */
    private boolean lockType;
    private ViewPager viewPager;

    public static void start3(Activity from, String albumPath, ArrayList<String> videoItems, int currentPosition, boolean lockType) {
        Intent intent = new Intent(from, ShowVideoActivity.class);
        intent.putExtra("album_path", albumPath);
        intent.putStringArrayListExtra("video_items", videoItems);
        intent.putExtra("curr_video_pos", currentPosition);
        intent.putExtra("lock_type", lockType);
        from.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // Defaults to true when the extra is absent.
            lockType = intent.getBooleanExtra("lock_type", true);
            albumPath = intent.getStringExtra("album_path");
            if (!TextUtils.isEmpty(albumPath)) {
                videoItems = intent.getStringArrayListExtra("video_items");
                if (videoItems != null && videoItems.size() != 0) {
                    // -1 marks a missing position; the layout is only set once the album path, a
                    // non-empty item list and a position are all present.
                    int currentPosition = intent.getIntExtra("curr_video_pos", -1);
                    if (currentPosition != -1) {
                        setContentView(R.layout.activity_show_videos);
                        progressDialog = new LoadingDialog(this);
                        progressDialog.setTitle(R.string.unlocking);
                        viewPager = (ViewPager) findView(R.id.view_pager);
                        viewPager.setAdapter(new ImagePagerAdapter());
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // The title follows the page in view, using the name FileUtils
                                // derives from the stored file name.
                                setTitle(FileUtils.getOriginalName(videoItems.get(position)));
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // The pager is moved first and the title set directly, as the page-change
                        // listener cannot be relied on to fire for the first position.
                        viewPager.setCurrentItem(currentPosition);
                        setTitle(FileUtils.getOriginalName(videoItems.get(currentPosition)));
                        viewPager.setOnClickListener(this);
                        pathProvider = new VideoThumbnailHandler();
                        imageLoader = new Picasso.Builder(getApplicationContext()).addRequestHandler(pathProvider).build();
                    }
                }
            }
        }
    }

    /**
     * Skips null views, empty paths and files not on disk. The layout listener shows the play
     * cover only once the thumbnail view has a drawable, so pages without a thumbnail have no
     * visible play button. The listener is never removed and rechecks on every layout pass.
     */
    private void loadThumbnail(final ImageView thumbView, String videoPath, final View coverView){
        if (thumbView == null || TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()){
            return;
        }

        thumbView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (thumbView.getDrawable() != null){
                    coverView.setVisibility(View.VISIBLE);
                }
            }
        });

        int width = FileUtils.getScreenWidth(this);
        // Requests a 16:9 thumbnail at full screen width, e.g. 1080 px wide gives 1080*9/16 = 607
        // px high after integer division.
        int height = width * 9 / 16;
        Callback displayListener = new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        };
        imageLoader.load(pathProvider.scheme + ":" + videoPath).resize(width, height)
                .placeholder(R.drawable.pic_load).error(R.drawable.video_fail).centerCrop().into(thumbView, displayListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets onDialogBtnClicked receive bus events; onDestroy
        // unregisters.
        BusHelper.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.getBus().unregister(this);
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
    }

    private void toggleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_editing, menu);
        // Select-all is hidden because only one video is shown at a time.
        menu.findItem(R.id.action_select_all).setVisible(false);
        if (lockType) {
            MenuItem unlockMenu = menu.findItem(R.id.action_unlock);
            // With lockType, the unlock entry is turned into a lock entry by swapping its icon and
            // title.
            unlockMenu.setIcon(R.drawable.ic_menu_lock);
            unlockMenu.setTitle(R.string.menu_lock);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_delete) {
            pendingAction = 1;

            currentVideoPath = currentVideoPath();
            VaultDialogs.showDeleteDialog(activity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When the SdCardPermission check is true, access is requested and the delete
                    // resumes through onDirectoryPicked; otherwise the file is deleted now.
                    if (SdCardPermission.getInstance().hasPermissionFor(activity, currentVideoPath)) {
                        SdCardPermission.getInstance().requestPermission(activity);
                    } else {
                        deleteVideo();
                    }
                }
            });
        } else if (item.getItemId() == R.id.action_unlock) {
            pendingAction = 2;

            currentVideoPath = currentVideoPath();
            if (lockType) {
                VaultDialogs.showLockDialog(activity, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SdCardPermission.getInstance().hasPermissionFor(activity, currentVideoPath)) {
                            SdCardPermission.getInstance().requestPermission(activity);
                        } else {
                            unlockVideo();
                        }
                    }
                });
            } else {
                VaultDialogs.showUnlockDialog(activity, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SdCardPermission.getInstance().hasPermissionFor(activity, currentVideoPath)) {
                            SdCardPermission.getInstance().requestPermission(activity);
                        } else {
                            lockVideo();
                        }
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_play){
            try {
                playVideo();
            }catch (Exception e){
                showToast(R.string.play_video_failed);
                e.printStackTrace();
            }
        }
    }

    private void playVideo(){
        String videoPath = currentVideoPath();
        if (TextUtils.isEmpty(videoPath)){
            Logger.getInstance().error("play video path empty" + videoPath);
        }else {
            // The file's MIME type from FileUtils is set together with the URI so a matching
            // player app can handle the view intent.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".vaultfiles", new File(videoPath));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, FileUtils.getMimeType(videoPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * Joins the album path with the current item's name, e.g. "/sdcard/A" and "v.mp4" give
     * "/sdcard/A/v.mp4"; a negative position yields an empty string.
     */
    private String currentVideoPath(){
        int videoPosition = viewPager.getCurrentItem();
        return videoPosition < 0 ? "" : albumPath + File.separator + videoItems.get(videoPosition);
    }

    @Subscribe
    public void onDialogBtnClicked(BusHelper.IntWrapper type) {
        if (type.getValue() == 4) {
            Intent permissionintent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(permissionintent, 8712);
        }
    }

    private void unlockVideo() {
        // Passes the single captured path to LockFilesTask. On full success it posts a FileEvent
        // and closes; on failure the screen stays open with no message.
        LockFilesTask lockTask = new LockFilesTask(activity, currentVideoPath, new LockFilesTask.LockCallback() {
            @Override
            public void onAllLocked() {
                if (activity != null) {
                    BusHelper.getBus().post(new FileEvent(currentVideoPath));
                    finish();
                }
            }

            @Override
            public void onLockFailed(int failCount) {
            }
        });
        lockTask.setImageMode(false);
        lockTask.execute();
    }

    private void deleteVideo(){
        // The FileEvent is posted and the screen closed whether or not deletion succeeded; only
        // the toast differs.
        if (!FileUtils.deleteFile(this, currentVideoPath)){
            showToast(R.string.delete_failed);
        }else{
            showToast(R.string.delete_success);
        }
        BusHelper.getBus().post(new FileEvent(currentVideoPath));
        finish();
    }

    private void lockVideo(){

        // File work runs on a new thread while the loading dialog shows; the dialog is dismissed
        // and the screen finished back on the UI thread.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String externalPath = StorageUtils.getExternalCachePath(ShowVideoActivity.this);
                // Paths under the external cache directory are moved out to the part after
                // "lock_videos", which is 11 characters long, e.g. ".../lock_videos/a.mp4" becomes
                // "/a.mp4". Other paths go through FileUtils.unlockFile.
                if (currentVideoPath.contains(externalPath)) {
                    // path relative to the "lock_videos" folder
                    String outputPath = StorageUtils.getExternalStorageRoot() + currentVideoPath.substring(currentVideoPath.indexOf("lock_videos") + 11);
                    if (FileUtils.moveFile(ShowVideoActivity.this, currentVideoPath, outputPath, false)) {
                        success = true;
                    }
                } else {
                    success = FileUtils.unlockFile(ShowVideoActivity.this, currentVideoPath);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Runs whatever the outcome: passes the file to imageLoader, posts a
                        // FileEvent and finishes.
                        imageLoader.invalidate(new File(currentVideoPath));
                        BusHelper.getBus().post(new FileEvent(currentVideoPath));
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDirectoryPicked() {
        if (pendingAction == 1) {
            deleteVideo();
        } else if (lockType) {
            unlockVideo();
        } else {
            lockVideo();
        }
    }

    /**
     * Creates one page per entry in videoItems; each page view is its own key object, matched by
     * identity in isViewFromObject.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return videoItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = createPage(container, position);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Tapping the page toggles the action bar. The play cover plays the pager's current item,
         * which is the page being tapped, because the pager shows one page at a time.
         */
        public View createPage(final ViewGroup parent, int position) {
            View layout = View.inflate(parent.getContext(), R.layout.item_show_video, null);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleActionBar();
                }
            });
            final ImageView thumbView = (ImageView) layout.findViewById(R.id.iv_thumb);
            final View coverView = layout.findViewById(R.id.ib_play);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playVideo();
                    }catch (Exception e){
                        showToast(R.string.play_video_failed);
                        e.printStackTrace();
                    }
                }
            });

            String videoPath = albumPath + File.separator + videoItems.get(position);
            loadThumbnail(thumbView, videoPath, coverView);
            // -1 for both sizes is MATCH_PARENT, so each page fills the pager.
            parent.addView(layout, -1, -1);
            return layout;
        }
    }
}

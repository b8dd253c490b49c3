/*
 * Shows a folder's images full screen, one per swipe page, and offers delete plus either lock or
 * unlock for the page being shown. initData reads the folder path, the file names and the start
 * index from the intent, then builds the pager. Each page loads its file through loadImage, which
 * reads ".mxloc" files through CryptoFiles. A menu action stores pendingAction and
 * currentImagePath before its confirm dialog runs, so onDirectoryPicked can repeat the same action
 * after a directory is picked. Every finished action posts a FileEvent for the path on the bus and
 * closes the screen.
 */
package com.lansavik.filepicker.activity.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.lansavik.filepicker.util.VaultDialogs;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageActivity extends BasePickerActivity {

    private ViewPager viewPager;
    private String albumPath;
    private ArrayList<String> imageItems;
    private int imageWidth;
    private int imageHeight;

    /**
     * Set only in initData and used for files without the ".mxloc" suffix; encrypted files go
     * through Picasso.with(this) inside loadImage.
     */
    private Picasso imageLoader;
    /**
     * True when the menu action locks the image, false when it unlocks it; this also picks which
     * method onDirectoryPicked calls.
     */
    private boolean lockType;
    /**
     * Full path of the shown image, rebuilt by updateCurrentPath just before each dialog opens and
     * then read by the dialog callbacks.
     */
    String currentImagePath;
    /**
     * 1 means delete and 2 means the lock or unlock action; onDirectoryPicked only tests for 1.
     */
    private int pendingAction;

    /**
     * Callers must pass a non-empty folder path and item list and an index other than -1, or
     * initData leaves the screen without content.
     */
    public static void start(Activity activity, String albumPath, ArrayList<String> items, int currentIndex,boolean lockType) {
        Intent intent = new Intent(activity, ShowImageActivity.class);
        intent.putExtra("album_path", albumPath);
        intent.putStringArrayListExtra("image_items", items);
        intent.putExtra("curr_image_pos", currentIndex);
        intent.putExtra("lock_type",lockType);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // With no extra the screen works in lock mode.
        lockType = intent.getBooleanExtra("lock_type",true);
        albumPath = intent.getStringExtra("album_path");
        // Returning here skips setContentView, so viewPager stays null and any later menu action
        // that reads it fails.
        if (TextUtils.isEmpty(albumPath)) {
            return;
        }

        imageItems = intent.getStringArrayListExtra("image_items");
        if (imageItems == null || imageItems.size() == 0) {
            return;
        }

        // -1 is both the default and the "no start page" value, so no pager is built when the
        // extra is missing.
        int currentPosition = intent.getIntExtra("curr_image_pos", -1);
        if (currentPosition != -1) {
            setContentView(R.layout.activity_show_images);
            imageWidth = FileUtils.getScreenWidth(this);
            imageHeight = FileUtils.getScreenHeight(this);
            imageLoader = Picasso.with(this);
            viewPager = (ViewPager) findView(R.id.view_pager);
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setTitle(FileUtils.getOriginalName(imageItems.get(position)));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The title is also set directly below, so the start page shows its name whether or
            // not the listener fires for this call.
            viewPager.setCurrentItem(currentPosition);
            setTitle(FileUtils.getOriginalName(imageItems.get(currentPosition)));
        }
    }

    /**
     * Called from the tap listener that loadImage attaches to each page.
     */
    private void toggleActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar.isShowing()) bar.hide();
        else bar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shared with an editing screen; select-all has no use for a single image.
        getMenuInflater().inflate(R.menu.menu_editing,menu);
        menu.findItem(R.id.action_select_all).setVisible(false);
        if (lockType) {
            // In lock mode the unlock item is reused as the lock action, so R.id.action_unlock
            // handles both cases below.
            MenuItem unlock = menu.findItem(R.id.action_unlock);
            unlock.setIcon(R.drawable.ic_menu_lock);
            unlock.setTitle(R.string.menu_lock);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_unlock){
            pendingAction = 2;// unlock
            // Stops if the pager reports no current page, so the dialog never opens with a stale
            // path.
            if (!updateCurrentPath())return true;
            if (lockType) {
                VaultDialogs.showLockDialog(activity,true,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SdCardPermission.getInstance().hasPermissionFor(activity,currentImagePath))
                            SdCardPermission.getInstance().requestPermission(activity);
                        else
                            decryptCurrentImage();
                    }
                });
            } else {
                VaultDialogs.showUnlockDialog(activity,true,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SdCardPermission.getInstance().hasPermissionFor(activity,currentImagePath))
                            SdCardPermission.getInstance().requestPermission(activity);
                        else
                            unlockCurrentImage();
                    }
                });
            }
        } else if (item.getItemId() == R.id.action_delete) {
            pendingAction = 1;// delete
            if (!updateCurrentPath()) return true;
            VaultDialogs.showDeleteDialog(activity,true,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (SdCardPermission.getInstance().hasPermissionFor(activity,currentImagePath))
                        SdCardPermission.getInstance().requestPermission(activity);
                    else
                        deleteCurrentImage();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the image bounds first to pick a target size, then loads the file into the view; dp is
     * the page's progress view, shown here and hidden by either callback method. Missing files and
     * empty paths leave the progress view as it is.
     */
    private void loadImage(ImageView image, String path,final View dp) {
        if (image == null || TextUtils.isEmpty(path)) return;
        File f = new File(path);
        if (!f.exists()) return;

        /* load image */
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // Both callback methods hide the progress view; only the first also adds a tap
                // handler that shows or hides the action bar.
                ((PhotoView) image).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        toggleActionBar();
                    }
                });
                dp.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                dp.setVisibility(View.GONE);
            }
        };

        dp.setVisibility(View.VISIBLE);

        // ".mxloc" files are encrypted and must be read through CryptoFiles
        boolean locked = path.endsWith(".mxloc");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are decoded here; the full bitmap is loaded separately below.
        options.inJustDecodeBounds = true;
        InputStream in = null;

        try {
            in = new FileInputStream(f);
            // The encrypted stream is built from the raw stream and the file length, and closing
            // the wrapper in finally is the only close it gets.
            if (locked) in = CryptoFiles.wrapStream(in,f.length());
            BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // One dimension stays 0 so only the longer side is bounded: a 3000x4000 bitmap sets
        // destHeight to the screen height, while a square one or one whose bounds could not be
        // read takes the width branch.
        int destWidth = 0, destHeight = 0;
        if (options.outHeight > options.outWidth) destHeight = imageHeight;
        else destWidth = imageWidth;

        if (locked) {
            // Encrypted files are passed as a CryptoFiles URI instead of a File, so the loader
            // reads them through the crypto layer.
            Picasso.with(this).load(CryptoFiles.toUri(f))
                    .resize(destWidth,destHeight)
                    .placeholder(R.drawable.pic_default)
                    .error(R.drawable.pic_fail)
                    .into(image,callback);
        } else {
            imageLoader.load(f)
                    .resize(destWidth,destHeight)
                    .placeholder(R.drawable.pic_default)
                    .error(R.drawable.pic_fail)
                    .into(image,callback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onDialogBtnClicked receive bus events while the screen exists.
        BusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
    }

    private boolean updateCurrentPath() {
        int current = this.viewPager.getCurrentItem();
        if (current < 0) return false;
        // Builds the path the same way createPageView does, folder plus separator plus file name.
        currentImagePath = albumPath + File.separator + imageItems.get(current);
        return true;
    }

    @Subscribe
    public void onDialogBtnClicked(BusHelper.IntWrapper wrapper) {
        // Value 4 opens the system directory-tree picker with request code 8712.
        if (wrapper.getValue() == 4) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),8712);
        }
    }

    private void deleteCurrentImage() {
        // The FileEvent is posted and the screen closes whether or not the delete worked.
        if (!FileUtils.deleteFile(this,currentImagePath)) showToast(R.string.delete_failed);
        else showToast(R.string.delete_success);
        BusHelper.getBus().post(new FileEvent(currentImagePath));
        finish();
    }

    private void unlockCurrentImage() {
        boolean success;
        String cachePath = StorageUtils.getExternalCachePath(this);
        // Files under the external cache are moved out instead of unlocked. For
        // "<cache>/lock_images/DCIM/a.jpg" the new path is "/DCIM/a.jpg".
        if (currentImagePath.contains(cachePath)) {
            // 11 is the length of "lock_images"
            String newPath = StorageUtils.getExternalStorageRoot() + currentImagePath.substring(currentImagePath.indexOf("lock_images") + 11);
            success = FileUtils.moveFile(this, currentImagePath, newPath,false);
        } else {
            success = FileUtils.unlockFile(this,currentImagePath);
        }
        if (!success) showToast(R.string.unlock_failed);
        // The call on z_2 is made for the old path even when the move or unlock failed.
        Picasso.with(this).invalidate(new File(currentImagePath));
        BusHelper.getBus().post(new FileEvent(currentImagePath));
        finish();
    }

    @Override
    public void onDirectoryPicked() {
        if (pendingAction == 1) deleteCurrentImage();
        else if (lockType) decryptCurrentImage();
        else unlockCurrentImage();
    }

    private void decryptCurrentImage() {
        // The work runs in LockFilesTask; the screen only reacts when onAllLocked reports that
        // every file is done.
        new LockFilesTask(activity, currentImagePath, new LockFilesTask.LockCallback() {
            @Override
            public void onLockFailed(int msgID) {
            }

            @Override
            public void onAllLocked() {
                // Guards against a callback that arrives after activity has been cleared.
                if (activity == null) return;
                Picasso.with(activity).invalidate(new File(currentImagePath));
                BusHelper.getBus().post(new FileEvent(currentImagePath));
                finish();
            }
        }).execute();
    }

    /**
     * Builds each page on demand from imageItems, so the page count always equals the list size.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return imageItems.size();
        }

        public View createPageView(ViewGroup parent, int position) {
            // The page is inflated without a parent and then added with -1 for both width and
            // height, which fills the pager.
            View imagePage = View.inflate(parent.getContext(), R.layout.item_show_image, null);
            PhotoView photoView = (PhotoView) imagePage.findViewById(R.id.pv_image);
            View dp = imagePage.findViewById(R.id.progress_img);
            String fileName = albumPath + File.separator + imageItems.get(position);
            loadImage(photoView, fileName,dp);
            parent.addView(imagePage, -1, -1);
            return imagePage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the page key, so removing it undoes
            // createPageView; isViewFromObject relies on the same identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}

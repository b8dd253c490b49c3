/*
 * Shows a picked image in a ZoomImageView and saves the visible result as a lock wallpaper. The
 * Uri arrives through the "image_uri" extra set by launch. loadPicture decodes a screen-sized
 * sampled bitmap in the background and keeps the set button disabled until decoding finishes.
 * Saving, started from the set button or the exit dialog, draws the view into a new bitmap, writes
 * it through WallpaperUtils, records it in LockConfig and WallpaperDatabase, and builds an
 * IntWrapper carrying WallpaperShowActivity.downloadEventCode before finishing. saveTask is
 * single-use: once started it is set to null, after which the set button and the exit dialog do
 * nothing.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.BitmapUtils;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.applock.setting.ToastUtils;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.sta.analytics.ProxyHolder;

import java.io.File;

public class WallpaperCropActivity extends LockBaseActivity {

    @Inject(value = "configure")
    private LockConfig wallpaperConfig;

    private Uri imageUri;
    private String picturePath;

    private ZoomImageView cropImage;
    private Button setButton;
    private ProgressBar progressBar;
    private TextView progressText;

    private LockDialog cropDialog;

    /**
     * onStart does the capture on the UI thread and compute the storage, while onStart and onResult
     * update views; the progress bar is visible for the whole save.
     */
    private ComputeTask saveTask = new ComputeTask() {

        private Bitmap wallpaper;

        @Override
        protected void onStart() {
            super.onStart();
            progressBar.setVisibility(View.VISIBLE);
            // Captures whatever the zoom view currently draws, so the saved wallpaper is the
            // user's zoomed and panned view rather than the decoded bitmap.
            wallpaper = captureView(cropImage);
        }

        @Override
        protected Object compute() {
            WallpaperInfo wallpaperInfo = new WallpaperInfo();
            wallpaperInfo.setName(new File(picturePath).getName());
            // The bitmap's hashCode serves as both the id and the suffix of the recorded path; for
            // example, a hash of 12345 gives WallpaperConstants.directory followed by 12345.
            wallpaperInfo.setWallpaperId(wallpaper.hashCode());
            wallpaperInfo.setPath(WallpaperConstants.directory + wallpaper.hashCode());

            // The path returned by the save is stored in LockConfig under the picture's file name,
            // separately from the path recorded in the database.
            String path = WallpaperUtils.saveBitmapWallpaper(activity, wallpaper);
            if (path == null) {
                throw new IllegalStateException("Wallpaper not saved");
            }
            wallpaperConfig.saveString(wallpaperInfo.getName(), path);
            WallpaperDatabase.saveWallpaper(activity, wallpaperInfo.getWallpaperId(), wallpaperInfo.getName(),
                    wallpaperInfo.getPath());

            return null;
        }

        @Override
        protected void onResult(Object result, Exception error) {
            super.onResult(result, error);
            progressBar.setVisibility(View.GONE);
            if (error == null) {
                showToast(R.string.screen_set_wallpaper_success);
                // Uses the same code that LocalPicturesFragment.onDownloadWallpaperFinish compares
                // against before reloading its list.
                BusHelper.getBus().post(new BusHelper.IntWrapper(WallpaperShowActivity.downloadEventCode));  //刷新壁纸
            }
            finish();
        }
    };

    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, WallpaperCropActivity.class);
        intent.putExtra("image_uri", uri);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // On API 19 and above the status bar is made translucent over this screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_wallpaper_crop);
        ModuleInjector.inject(this);

        // Read back as a Parcelable, matching the Uri that launch puts in the intent.
        imageUri = getIntent().getParcelableExtra("image_uri");
        // picturePath is used only later, for the saved wallpaper's name.
        picturePath = SystemHelper.getFilePathFromUri(this, imageUri);
        setupViews();
    }

    private void setupViews() {
        progressText = (TextView) findViewById(R.id.progress_text);

        cropImage = (ZoomImageView) findViewById(R.id.crop_image);
        setButton = (Button) findViewById(R.id.set_button);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        Logger.getInstance().debug("devlog" + imageUri);
        loadPicture();


        ImageView timeBg = (ImageView) findViewById(R.id.time_bg);
        Picasso.with(activity)
                .load(R.drawable.time_preview_b)
                .noPlaceholder()
                .resize(DisplayHelper.getScreenWidth(), 0)
                .into(timeBg);

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null saveTask means saving has already started, so further taps do nothing.
                if (saveTask != null) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).onSetWallpaper("local");
                    // When recommendations are off, saving waits until the user confirms the
                    // dialog, which also turns them on; otherwise saving starts at once.
                    if (!wallpaperConfig.isRecommendEnabled()) {

                        WallpaperUtils.showSetWallpaperDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wallpaperConfig.setRecommendEnabled(true);
                                saveTask.execute2();
                                // Clearing the field right after starting keeps the task from
                                // being started a second time.
                                saveTask = null;
                            }
                        });
                    } else {
                        saveTask.execute2();
                        saveTask = null;
                    }
                }
            }
        });
    }


    //读取对应图片
    private void loadPicture() {

        // With no Uri no decode task starts, so the button is never disabled here.
        if (imageUri != null)
            new ComputeTask() {
                @Override
                protected void onResult(Object result, Exception error) {
                    onLoaded((Bitmap) result, error);
                }

                @Override
                protected Object compute() {
                    return decodeBitmap();
                }

                @Override
                protected void onStart() {
                    // The button stays disabled during decoding so a save cannot capture an empty
                    // view.
                    setButton.setEnabled(false);
                }

                protected Bitmap decodeBitmap() {
                    int targetWidth = DisplayHelper.getScreenWidth();
                    int targetHeight = DisplayHelper.getScreenHeight();

                    return (BitmapUtils.decodeSampledBitmap(WallpaperCropActivity.this, imageUri,
                            targetWidth, targetHeight));
                }

                protected void onLoaded(Bitmap bitmap, Exception e) {
                    // A failed decode only shows a toast; the null bitmap is still set and the
                    // button re-enabled.
                    if (bitmap == null)
                        ToastUtils.show(WallpaperCropActivity.this, getString(R.string.load_picture_fail));
                    else
                        Logger.getInstance().info("loadBitmap " + bitmap.getWidth() + " " + bitmap.getHeight());

                    cropImage.setImageBitmap(bitmap);
                    setButton.setEnabled(true);
                }
            }.execute2();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it toggles the exit dialog, and once saving has started it
        // does nothing.
        showExitDialog();
    }

    @Override
    public void navigateUp() {
        showExitDialog();
    }

    private void showExitDialog() {
        if (saveTask != null) {
            // The dialog is built once and reused, and each call toggles it between shown and
            // dismissed.
            if (cropDialog == null) {
                cropDialog = WallpaperUtils.buildSetWallpaperDialog(activity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The negative button leaves without saving; any other button
                                // saves, first asking about recommendations when they are off.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    finish();
                                } else {
                                    if (!wallpaperConfig.isRecommendEnabled()) {
                                        WallpaperUtils.showSetWallpaperDialog(activity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                wallpaperConfig.setRecommendEnabled(true);
                                                saveTask.execute2();
                                                saveTask = null;
                                            }
                                        });
                                    } else {
                                        saveTask.execute2();
                                        saveTask = null;
                                    }
                                }
                            }
                        }
                );
            }

            if (cropDialog.isShowing()) {
                cropDialog.dismiss();
            } else
                cropDialog.show();
        }
    }

    public Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}

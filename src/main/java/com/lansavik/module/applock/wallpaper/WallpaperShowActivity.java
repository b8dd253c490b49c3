/*
 * Full-screen preview of one wallpaper that lets the user apply it. launch blurs the caller's
 * bitmap into a static field and starts the activity with the WallpaperInfo as an extra.
 * onInitView reads the extra, then initViews3 shows the blurred backdrop, derives a local file
 * path, and either previews that file or downloads it. A download first tries a cached URL and
 * otherwise asks the API, whose answer arrives in onSuccess. Tapping the preview layout imports
 * the file, stores it in LockConfig and the wallpaper database, and closes the screen.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.config.FileCache;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.api.ApiClient;
import com.lansavik.module.applock.lockutil.BitmapUtils;
import com.lansavik.module.applock.setting.ToastUtils;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.lockcommon.util.BlurHelper;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.sta.analytics.ProxyHolder;

import java.io.File;

import org.apache.http.Header;

import z.hol.net.download.DownloadTask;
import z.hol.net.download.FileDownloadTask;

/**
 * 桌面壁纸显示界面（预览效果）
 */
public class WallpaperShowActivity extends LockBaseActivity {
    /**
     * Carries the blurred backdrop from launch to the new instance outside the Intent; initViews3
     * sets it back to null after showing it, so each bitmap is used once.
     */
    private static Bitmap background = null;

    private WallpaperInfo wallpaper;
    private int screenWidth;

    private ProgressBar progressBar;

    @Inject(value = "configure")
    private LockConfig wallpaperConfig;

    private View progressLayout;
    /**
     * Posted on the BusHelper bus each time a download completes.
     */
    public static int downloadEventCode = 1009;


    /**
     * @param bitmap 模糊虚化的背景
     */
    public static void launch(Context context, WallpaperInfo item, Bitmap bitmap) {

        BlurHelper blurBitmapUtil = BlurHelper.getInstance(context);
        // Only the blurred copy is kept, and a null bitmap clears any backdrop left by an earlier
        // launch.
        if (bitmap != null) {
            background = blurBitmapUtil.blur(bitmap, 15.0f, false);
        } else {
            background = null;
        }
        Intent intent = new Intent(context, WallpaperShowActivity.class);
        intent.putExtra("extra_picture_data", item);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        // Translucent status bar from API 19 on, so the backdrop can extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_wallpaper_show);
        // Fills the @Inject field wallpaperConfig, which the apply handler in showPreview depends
        // on.
        ModuleInjector.inject(this);
        if (getIntent().hasExtra("extra_picture_data")) {
            wallpaper = (WallpaperInfo) getIntent().getSerializableExtra("extra_picture_data");
        } else {
            // Without the extra there is nothing to show, so the screen closes before any view
            // set-up.
            finish();
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        initViews3();
    }

    /**
     * 下载图片
     */
    private void downloadPicture(int id) {
        // Both checks return before the progress bar appears, so a toast is the only feedback.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, getString(R.string.top_hot_network_disconnect));
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState ())) {
            ToastUtils.show(activity, getString(R.string.hint_no_sdcard));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        String downloadPath = null;
        // Per-id cache of the download URL with a freshness window of 43200000L. When it yields
        // nothing, the API is asked instead.
        FileCache fileCache = new FileCache(this, ".picture.down." + id, 43200000L);
        downloadPath = fileCache.readIfFresh();
        if (TextUtils.isEmpty(downloadPath)) {
            ApiClient.getInstance(this).downloadPicture(id, getLineHandler());
        } else {
            downloadFile(downloadPath);
        }
    }

    /**
     * 下载实际的图片
     *
     * @param url
     */
    private void downloadFile(String url) {
        // Same name-plus-id path that initViews3 assigns, for example directory + "Sea" + 12, so a
        // finished file is found as valid on the next open.
        final String filePath = WallpaperConstants.directory + wallpaper.getName() + wallpaper.getWallpaperId();
        FileDownloadTask fb = new FileDownloadTask(wallpaper.getWallpaperId(), url, filePath, new DownloadTask.DownloadListener() {

            @Override
            public void onResume(long jobId) {
            }

            @Override
            public void onComplete(long jobId) {
                progressBar.setVisibility(View.GONE);
                // The path must point at the new file before showPreview loads it.
                wallpaper.setPath(filePath);
                showPreview();
                BusHelper.getBus().post(new BusHelper.IntWrapper(downloadEventCode));
            }

            @Override
            public void onPause(long jobId) {
            }

            @Override
            public void onStart(long jobId) {
            }

            @Override
            public void onPartProgress(long jobId, long current, long total) {
            }

            @Override
            public void onPrepare(long jobId) {
            }

            @Override
            public void onProgress(long jobId, long current, long total) {
            }

            @Override
            public void onError(long jobId, int reason) {
                // The apply handler is attached only in showPreview, so nothing can be applied
                // after a failed download.
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(activity, getString(R.string.loading_error));
            }

            @Override
            public void onCancel(long jobId) {
                progressBar.setVisibility(View.GONE);
            }
        });
        fb.start();
    }

    @Override
    public void onSuccess(int requestCode, int code, Header[] headers, HttpResult result) {
        super.onSuccess(requestCode, code, headers, result);
        switch (requestCode) {
            case 5:
                // Request code 5 treats the result value as the download URL and hands it to
                // downloadFile.
                if (result != null)
                    downloadFile((String) result.getValue());
                break;
        }
    }

    /**
     * 显示主图
     */
    private void showPreview() {

        // The full image replaces the blurred backdrop in the same ImageView, sized to screen
        // width with its aspect ratio kept.
        Picasso.with(activity).load(new File(wallpaper.getPath())).noPlaceholder().resize(screenWidth, 0).into((ImageView) findViewById(R.id.gesturepwd_background));
        // The apply layout is shown only here, once a local file is on screen.
        progressLayout.setVisibility(View.VISIBLE);

        final ImageView timeBgView = (ImageView) findViewById(R.id.time_bg);
        Picasso.with(activity).load(R.drawable.time_preview_b).noPlaceholder().resize(screenWidth, 0).into(timeBgView);


        findViewById(R.id.progress_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Analytics records the preview string, or "local" when there is none.
                if (!TextUtils.isEmpty(wallpaper.getPreview())) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).onWallpaperSet(
                            wallpaper.getPreview());
                } else {
                    ProxyHolder.getInstance(AnalyticsEvents.class).onWallpaperSet(
                            "local");
                }

                // With custom wallpaper off, the user confirms in a dialog and the flag is
                // switched on. With it already on, the wallpaper is applied at once. Both paths
                // import, save, toast and finish.
                if (!wallpaperConfig.isCustomWallpaperEnabled()) {

                    WallpaperUtils.showSetWallpaperDialog(activity, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String importWallpaper = WallpaperUtils.importWallpaper(activity, wallpaper.getPath());
                            // A null import stops the apply: nothing is saved and the screen stays
                            // open.
                            if (importWallpaper == null) {
                                showToast(R.string.load_picture_fail);
                                return;
                            }
                            // The config stores the imported path, while the database keeps the
                            // original file path.
                            wallpaperConfig.setWallpaper(wallpaper.getName(), importWallpaper);
                            wallpaperConfig.setCustomWallpaperEnabled(true);

                            WallpaperDatabase.saveWallpaper(activity, wallpaper.getWallpaperId(), wallpaper.getName(),
                                    wallpaper.getPath());
                            showToast(R.string.screen_set_wallpaper_success);
                            finish();
                        }
                    });
                } else {
                    String importWallpaper = WallpaperUtils.importWallpaper(activity, wallpaper.getPath());
                    if (importWallpaper == null) {
                        showToast(R.string.load_picture_fail);
                        return;
                    }
                    wallpaperConfig.setWallpaper(wallpaper.getName(), importWallpaper);
                    WallpaperDatabase.saveWallpaper(activity, wallpaper.getWallpaperId(), wallpaper.getName(),
                            wallpaper.getPath());
                    showToast(R.string.screen_set_wallpaper_success);
                    finish();
                }
            }
        });
    }

    @Override
    public void onFailure(int requestCode, int code, Header[] headers, HttpResult result, Throwable throwable) {
        super.onFailure(requestCode, code, headers, result, throwable);
        // Any failed request hides the spinner and shows the loading-error toast.
        progressBar.setVisibility(View.GONE);
        ToastUtils.show(activity, getString(R.string.loading_error));
    }


    private void initViews3() {

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressLayout = findViewById(R.id.progress_layout);
        if (WallpaperShowActivity.background != null) {
            ((ImageView) findViewById(R.id.gesturepwd_background)).setImageBitmap(WallpaperShowActivity.background);
            // Cleared so a later launch without a bitmap doesn't show this backdrop.
            WallpaperShowActivity.background = null;
        }

        String filePath = WallpaperConstants.directory + wallpaper.getName() + wallpaper.getWallpaperId();


        // Only an empty path is replaced; an existing one, such as a locally picked file, is kept.
        if (TextUtils.isEmpty(wallpaper.getPath())) {
            wallpaper.setPath(filePath);
        }

        // A valid image already at that path skips the network entirely.
        if (BitmapUtils.isValidImageFile(wallpaper.getPath())) {
            showPreview();
        } else {
            downloadPicture(wallpaper.getWallpaperId());
        }
        setTitle(wallpaper.getName());
    }


}

package com.lansavik.module.applock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.model.SizeInfo;
import com.lansavik.module.applock.notification.NotificationHelper;
import com.lansavik.module.applock.setting.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import z.hol.net.download.DownloadTask;
import z.hol.net.download.Downloader;
import z.hol.net.download.util.ProgressUtils;

public class DownloadService extends Service {

    public static final String APK_DIR = Environment.getExternalStorageDirectory().getPath() + "/lansavik/app";

    //下载中的应用
    private static HashMap<Integer, SizeInfo> downloadingApps = new HashMap<>();
    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    private final ArrayList<Target> iconTargets = new ArrayList<>();


    private DownloadTask downloader;
    private NotificationHelper notificationManager;

    private DownloadBinder binder = new DownloadBinder();

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationHelper.getInstance(getApplicationContext());
        BusHelper.register(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Downloader.Listener downloadListener = new Downloader.Listener() {
        @Override
        public void onPrepare(final long id) {
            Logger.getInstance().debug("update prepare");
            final SizeInfo sizeInfo = downloadingApps.get((int) id);
            if (sizeInfo != null) {
                final String name = sizeInfo.getName();
                Picasso.with(DownloadService.this).load(sizeInfo.getIconUrl())
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                iconTargets.remove(this);
                                bitmapCache.put(sizeInfo.getId(), bitmap);
                                notificationManager.showRichNotification((int) id, name, "", bitmap, null, 0, true, false);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                iconTargets.remove(this);
                                notificationManager.showProgressNotification((int) id, name, "", null, 0, true, false);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                iconTargets.add(this);
                            }
                        });
            }
        }

        @Override
        public void onAdd(long id) {

        }

        @Override
        public void onStart(long id, long completeSize, long fileSize) {

        }

        @Override
        public void onProgress(long id, long completeSize, long fileSize) {
            int progress = ProgressUtils.percent(completeSize, fileSize);

            final SizeInfo sizeInfo = downloadingApps.get((int) id);
            if (sizeInfo != null) {
                final int pr = progress;
                final String name = sizeInfo.getName();
                Bitmap bitmap = bitmapCache.get(sizeInfo.getId());
                if (bitmap == null) {
                    Picasso.with(DownloadService.this).load(sizeInfo.getIconUrl())
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    iconTargets.remove(this);
                                    bitmapCache.put(sizeInfo.getId(), bitmap);
                                    notificationManager.showRichNotification((int) id, name, "", bitmap, null, pr, true, false);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    iconTargets.remove(this);
                                    notificationManager.showProgressNotification((int) id, name, "", null, pr, true, false);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    iconTargets.add(this);
                                }
                            });
                }
                notificationManager.showRichNotification((int) id, name, "", bitmap, null, pr, true, false);
            }
        }

        @Override
        public void onError(long id, int errorCode) {
            Logger.getInstance().debug("update error");
            notificationManager.cancelNotification((int) id);
            downloader = null;
            SizeInfo sizeInfo = downloadingApps.get((int) id);
            if (sizeInfo != null) {
                sizeInfo.setState(0);
                BusHelper.getBus().post(sizeInfo);
                downloadingApps.remove((int) id);
            }
            switch (errorCode) {
                case 10805:
                    ToastUtils.show(DownloadService.this, getString(R.string.top_hot_network_disconnect));
                    break;
            }
        }

        @Override
        public void onCancel(long id) {

        }

        @Override
        public void onWait(long id) {

        }

        @Override
        public void onPause(long id) {

        }

        @Override
        public void onComplete(long id) {
            notificationManager.cancelNotification((int) id);
            downloader = null;
            SizeInfo sizeInfo = downloadingApps.get((int) id);
            if (sizeInfo != null) {
                String path = APK_DIR + File.separator + sizeInfo.getPackageName() + ".apk";
                PackageUtils.installApk(getApplicationContext(), path);
                sizeInfo.setState(0);
                BusHelper.getBus().post(sizeInfo);
                downloadingApps.remove((int) id);
            }
        }
    };

    public class DownloadBinder extends Binder {

        /**
         * @return -1：安装 0：开启下载
         */
        public int startDownload(SizeInfo sizeInfo) {
            File dir = new File(APK_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = APK_DIR + File.separator + sizeInfo.getPackageName() + ".apk";
            int result;
            if (new File(path).exists()) {
                PackageUtils.installApk(getApplicationContext(), path);
                result = -1;
            } else {
                dir.mkdirs();
                downloader = new DownloadTask(sizeInfo.getId(), sizeInfo.getDirectUrl(), path, downloadListener);
                downloadingApps.put(sizeInfo.getId(), sizeInfo);
                downloader.start();
                result = 0;
            }
            return result;
        }

        public ArrayList<String> getDownloadingNames() {
            ArrayList<String> names = new ArrayList<>();
            for (Integer key : downloadingApps.keySet()) {
                names.add(downloadingApps.get(key).getPackageName());
            }

            return names;
        }
    }
}

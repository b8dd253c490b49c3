package com.lansavik.module.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lansavik.general.helper.PackageUtils;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.api.UpdateResult;
import com.lansavik.module.applock.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import z.hol.net.download.DownloadTask;
import z.hol.net.download.Downloader;
import z.hol.net.download.util.ProgressUtils;
import z.hol.utils.digest.HashUtils;

public class UpgradeService extends Service {

    public static final String UPDATE_APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/lansavik/update/update2.apk";

    private DownloadTask downloader;
    private NotificationHelper notificationManager;
    private UpdateResult pendingUpdate;

    private UpgradeBinder binder = new UpgradeBinder();

    public UpgradeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationHelper.getInstance(getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Downloader.Listener downloadListener = new Downloader.Listener() {
        @Override
        public void onPrepare(long id) {
            if (id == -1024) {
                Logger.getInstance().debug("update prepare");
                notificationManager.showProgressNotification((int)id, "正在升级", "正在下载更新", null, 0, true, false);
            }
        }

        @Override
        public void onAdd(long id) {

        }

        @Override
        public void onProgress(long id, long completeSize, long fileSize) {
            if (id == -1024) {
                int progress = ProgressUtils.percent(completeSize, fileSize);

                String appName = getString(R.string.lock_title);
                String content = getString(R.string.download_file_percent, appName, progress);
                notificationManager.showProgressNotification((int) id, appName, content, null, progress, true, false);
            }
        }

        @Override
        public void onStart(long id, long completeSize, long fileSize) {
            if (id == -1024) {
                Logger.getInstance().debug("update start");
            }
        }

        @Override
        public void onError(long id, int errorCode) {
            if (id == -1024) {
                notificationManager.cancelNotification((int) id);
                downloader = null;
                Logger.getInstance().debug("update error");
            }
        }

        @Override
        public void onCancel(long id) {
            if (id == -1024) {
                notificationManager.cancelNotification((int) id);
                Logger.getInstance().debug("update cancel");
            }
        }

        @Override
        public void onWait(long jobId) {

        }

        @Override
        public void onPause(long jobId) {
            notificationManager.cancelNotification((int) jobId);
        }

        @Override
        public void onComplete(long jobId) {
            if (jobId == -1024) {
                notificationManager.cancelNotification((int) jobId);
                downloader = null;
                if (binder.isApkMatching(pendingUpdate)) {
                    PackageUtils.installApk(getApplicationContext(), UPDATE_APK_PATH);
                } else {
                    Logger.getInstance().debug("update hash mismatch");
                }
            }

        }
    };

    public class UpgradeBinder extends Binder {

        /**
         * @return 1：文件已下载 0：开启下载 -1：下载中
         */
        public int startUpgrade(UpdateResult updateResult) {
            int result = -1;
            if (updateResult != null && downloader == null) {
                pendingUpdate = updateResult;
                if (!isApkMatching(updateResult)) {
                    File apkFile = new File(UPDATE_APK_PATH);
                    if (!apkFile.exists()) {
                        File parent = apkFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    } else {
                        apkFile.delete();
                    }
                    downloader = new DownloadTask(-1024, updateResult.getUrl(), UPDATE_APK_PATH, downloadListener);
                    downloader.start();
                    result = 0;
                } else {
                    downloadListener.onComplete(-1024);
                    result = 1;
                }
            }

            return result;
        }

        public boolean isApkMatching(UpdateResult ur) {
            boolean result = false;
            File updateApk = new File(UPDATE_APK_PATH);
            if (ur != null && !TextUtils.isEmpty(ur.getHash()) && updateApk.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(updateApk);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return result;
                }
                String hash = HashUtils.getHash(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                result = ur.getHash().equalsIgnoreCase(hash);

            }

            return result;
        }
    }
}

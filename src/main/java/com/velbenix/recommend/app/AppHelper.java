/*
 * Static helpers for the recommendation lists turn a download count into a short label that
 * depends on the locale, remove entries from lists of AppInfo or RecommendItem in place, and act
 * on a tap on an app's download control. handleAppDownload is the entry point for a tap. It finds
 * the AppDownloadManager task for the app and pauses it, resumes it or passes it to
 * handleFinishedTask. With no task, it launches the app or starts a download. Both of those paths
 * decide whether the app is installed through isPackageInstalled, which wraps
 * PackageUtils.checkVersion.
 */
package com.velbenix.recommend.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lornerex.data.model.AppInfo;
import com.lansavik.general.helper.PackageUtils;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.model.RecommendItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.util.List;

import z.hol.model.AppDownloadInfo;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

public class AppHelper {

    /**
     * The formatter is chosen by PromoRepository.isChineseLocale, and the two formatters use
     * different thresholds and units, so the same count reads differently in each locale.
     */
    public static String getDownloadCountText(Context context, int downloadCount) {

        String downloadsStr;

        if (PromoRepository.isChineseLocale(context)) {
            downloadsStr = formatDownloadCountZh(downloadCount);
        } else {
            downloadsStr = formatDownloadCountEn(downloadCount);
        }
        return downloadsStr;
    }

    /**
     * Integer division truncates: 2,500,000 gives "2kk+ DL", 12,345 gives "12k+ DL" and 999 gives
     * "999 DL"; negative counts fall through to the plain branch.
     */
    public static String formatDownloadCountEn(int downloadCount) {
        String str;
        if (downloadCount >= 1000000) {
            str = String.format("%dkk+ DL", downloadCount / 1000000);
        } else if (downloadCount >= 1000) {
            str = String.format("%dk+ DL", downloadCount / 1000);
        } else {
            str = String.format("%d DL", downloadCount);
        }
        return str;
    }

    /**
     * Units are 100,000,000 and 10,000, with integer division: 250,000,000 gives "2亿+次下载", 35,000
     * gives "3万+次下载" and 9,999 stays "9999次下载".
     */
    public static String formatDownloadCountZh(int downloadCount) {
        String str;
        if (downloadCount > 99999999) {
            str = String.format("%d亿+次下载", downloadCount / 100000000);
        } else if (downloadCount > 9999) {
            str = String.format("%d万+次下载", downloadCount / 10000);
        } else {
            str = String.format("%d次下载", downloadCount);
        }
        return str;
    }

    /**
     * Removes in place each entry whose minSdk is above the device's SDK_INT; a RecommendItem is
     * judged by its wrapped AppInfo, and elements of any other type are kept.
     */
    public static void removeIncompatibleApps(Context context, List list) {
        if (list == null || context == null) {
            return;
        }
        AppInfo item;
        Object it;
        // Walking from the end means removing index i never shifts an element that has not been
        // visited yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            it = list.get(i);
            if (it instanceof AppInfo) {
                item = (AppInfo) it;
            } else if (it instanceof RecommendItem) {
                item = ((RecommendItem) it).getItem();
            } else {
                continue;
            }
            int minSdk = item.getMinSdk();
            if (minSdk > Build.VERSION.SDK_INT) {
                list.remove(i);
            }
        }
    }

    /**
     * Removes in place each entry whose package the PackageManager resolves, using the same
     * unwrapping and backward walk as removeIncompatibleApps.
     */
    public static void removeInstalledApps(Context context, List list) {
        if (list == null || context == null) {
            return;
        }
        AppInfo item;
        Object it;
        for (int i = list.size() - 1; i >= 0; i--) {
            it = list.get(i);
            if (it instanceof AppInfo) {
                item = (AppInfo) it;
            } else if (it instanceof RecommendItem) {
                item = ((RecommendItem) it).getItem();
            } else {
                continue;
            }
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(item.getPackageName(), 0);
            } catch (Exception ex) {
                // treated as not installed
            }
            if (pi != null) {
                list.remove(i);
            }
        }
    }

    /**
     * Returns null only for null input; a blank string comes back as an empty string.
     */
    public static String trimToNull(String value) {

        return value != null
                ? value.trim() :
                null;
    }

    /**
     * The list position is stored on the item before anything else, and the task is looked up by
     * the item's app id together with its type.
     */
    public static void handleAppDownload(Context context, AppInfo item, int position) {
        AppDownloadManager taskManager = AppDownloadManager.getInstance(context);
        item.setPosition(position);
        AppDownloadTask task = (AppDownloadTask) taskManager.findTask(item.getAppId(), item.getType());
        int state;
        if (task != null) {
            state = taskManager.getState(task.getTaskId());
            // States 0, 1 and 4 pause the task, 2 resumes it, 3 goes to handleFinishedTask, and
            // any other state does nothing.
            switch (state) {
                case 0:
                case 1:
                case 4:
                    taskManager.pauseTask(task.getTaskId());
                    break;
                case 2:
                    taskManager.resumeTask(task.getTaskId());
                    break;
                case 3:
                    handleFinishedTask(context, task);
                    break;
                default:
                    break;
            }
        } else {
            // With no task, an installed package at the item's version code is launched instead of
            // being downloaded again.
            if (isPackageInstalled(context, item.getPackageName(), item.getVersionCode())) {
                PackageUtils.launchApp(item.getPackageName(), context);
            } else {
                DownloadFiles.startDownload(item, taskManager);
            }
        }
    }

    /**
     * Package and version come from the task's own AppDownloadInfo; the app is launched when
     * installed, otherwise the task's file path is passed to the APK installer.
     */
    public static void handleFinishedTask(Context context, AppDownloadTask task) {
        AppDownloadInfo detail = task.getAppInfo();
        String pkg = detail.getPackageName();
        int versionCode = detail.getVersionCode();
        String filePath = task.getFilePath();
        if (isPackageInstalled(context, pkg, versionCode)) {
            PackageUtils.launchApp(pkg, context);
        } else {
            PackageUtils.installApk(context, filePath);
        }
    }

    /**
     * True only when checkVersion, called with false as its last argument, returns exactly 2;
     * every other result counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String targetPkg, int versionCode) {
        int isInstalled = PackageUtils.checkVersion(context, targetPkg, versionCode, false);
        return isInstalled == 2;
    }
}

/*
 * Provides static helpers that link an AppDownloadInfo to its task in AppDownloadManager and to
 * its APK file on external storage. Tasks are always looked up by app id plus type. The file path
 * comes from a base directory, built lazily once from the product code, plus the package name,
 * version name and app id. Starting a new download first clears any files at that path. Existing
 * tasks are resumed, paused or queried according to the manager's state codes, which the callers
 * read in the same way as the list adapter.
 */
package com.velbenix.download.util;

import android.os.Environment;

import com.lansavik.baseui.util.ProductCode;

import java.io.File;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.model.AppDownloadInfo;

/**
 * 下载文件工具类
 */
public class DownloadFiles {

    /**
     * The value is resolved once, when the class loads.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Stays null until ensureBaseDir runs; a value assigned from outside is kept, not rebuilt.
     */
    public static String baseDir = null;

    public DownloadFiles() {
    }

    public static void ensureBaseDir() {
        if (baseDir == null) {
            String projectName;
            projectName = ProductCode.productCode;

            // With a product code of "abc" this gives externalRoot + "/vendorapp/abc/app/", ending
            // in a slash so a file name can be appended directly.
            baseDir = externalRoot + "/vendorapp/" + projectName + "/app/";
        }
    }

    public static String buildFilePath(AppDownloadInfo info) {
        ensureBaseDir();
        // For example, version "1.2", app id 77 and package "com.example.x" give
        // "com.example.x_1.2_77.apk" under baseDir. A null version name becomes the text "null".
        String extLabel = info.getVersionName() + "_" + info.getAppId();
        String fileName= info.getPackageName() + "_" + extLabel;
        return baseDir + fileName + ".apk";
    }

    /**
     * Creates the parent directory as a side effect, then removes both the APK and the same path
     * with ".zdt" appended. It returns true whether or not anything was deleted.
     */
    public static boolean deleteFiles(AppDownloadInfo info) {
        String filePath = buildFilePath(info);
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        if(!parentDir.exists()) {
            parentDir.mkdirs();
        }

        if(file.exists()) {
            file.delete();
        }

        File tempFile = new File(filePath + ".zdt");
        if(tempFile.exists()) {
            tempFile.delete();
        }

        return true;
    }

    public static int startDownload(AppDownloadInfo info, AppDownloadManager manager) {
        return startDownloadNotify(info, manager, true);
    }

    /**
     * 返回 1：新建任务，2：继续已有任务，4：任务进行中，3：其他
     */
    public static int startDownloadNotify(AppDownloadInfo info, AppDownloadManager manager, boolean autoStart) {
        // State 3 and any unlisted state leave the result at 3. States -1 and 2 report 2 even when
        // autoStart is false and nothing was started.
        int result = 3;

        AppDownloadTask task = manager.findTask(info.getAppId(), info.getType());

        if(task != null) {
            long taskId = task.getId();
            switch(manager.getTaskState(taskId)) {
                case -1:
                case 2:
                    if(autoStart) {
                        manager.startTask(taskId);
                    }

                    result = 2;
                    break;
                case 0:
                case 1:
                case 4:
                    result = 4;
                    break;
                case 3:
            }
        } else {
            // The save path is set on the info before addTask, and any old files at that path are
            // removed first.
            String savePath = buildFilePath(info);
            info.setSavePath(savePath);
            deleteFiles(info);
            manager.addTask(info, autoStart);
            result = 1;
        }

        return result;
    }

    public static boolean isCompleted(AppDownloadInfo info, AppDownloadManager manager) {
        boolean completed = false;

        AppDownloadTask task = manager.findTask(info.getAppId(), info.getType());
        // Only state 3 counts as completed; a missing task gives false.
        if(task != null && manager.getTaskState(task.getId()) == 3) {
            completed = true;
        }

        return completed;
    }

    public static boolean hasTask(AppDownloadInfo info, AppDownloadManager manager) {
        AppDownloadTask downloadTask = manager.findTask(info.getAppId(), info.getType());
        return downloadTask != null;
    }

    public static boolean resumeTask(AppDownloadInfo info, AppDownloadManager manager) {
        // Returns true when a task exists and is not in state 3. Only states -1 and 2 are actually
        // restarted; states 0, 1 and 4 return true without any call.
        boolean resumed = true;

        AppDownloadTask downloadTask = manager.findTask(info.getAppId(), info.getType());
        if(downloadTask != null) {
            long downloadTaskId = downloadTask.getId();
            switch(manager.getTaskState(downloadTaskId)) {
                case -1:
                case 2:
                    manager.startTask(downloadTaskId);
                    break;
                case 3:
                    resumed = false;
                    break;
                default:
                    break;
            }
        } else {
            resumed = false;
        }

        return resumed;
    }

    /** The saved file of the app's task (same as getTaskUrl). */
    public static String getFilePath(AppDownloadInfo info, AppDownloadManager manager) {
        return getTaskUrl(info, manager);
    }

    /** Downloads the app again from scratch: drops its files and task, then starts a new one. */
    public static int restartDownload(AppDownloadInfo info, AppDownloadManager manager) {
        // The files are deleted and the task removed, then startDownload runs its own lookup and
        // returns its usual result code.
        deleteFiles(info);
        AppDownloadTask task = manager.findTask(info.getAppId(), info.getType());
        if (task != null) {
            manager.removeTask(task.getId());
        }
        return startDownload(info, manager);
    }

    /**
     * Returns null when the manager has no task for this app id and type.
     */
    public static String getTaskUrl(AppDownloadInfo info, AppDownloadManager manager) {
        String path = null;
        AppDownloadTask task = manager.findTask(info.getAppId(), info.getType());
        if(task != null) {
            path = task.getSavePath();
        }

        return path;
    }

    /**
     * Stops the task if one is found, but returns false in every case.
     */
    public static boolean pauseTask(AppDownloadInfo info, AppDownloadManager manager) {
        boolean result = false;
        AppDownloadTask task = manager.findTask(info.getAppId(), info.getType());
        if(task != null) {
            manager.stopTask(task.getId());
        }

        return result;
    }
}

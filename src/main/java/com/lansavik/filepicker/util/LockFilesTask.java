/*
 * Locks a list of image or video files as a ComputeTask and counts the failures. onStart shows a
 * non-cancelable loading dialog and moves the queued paths into selectedPaths. compute locks each
 * one with FileUtils.lockFile. The failure count goes to onLockFinished, which dismisses the
 * dialog, shows a toast and notifies the callback. setImageMode has to be called before the task
 * starts, since it picks the lock flag and the toast texts.
 */
package com.lansavik.filepicker.util;

import android.content.Context;

import com.lansavik.filepicker.R;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.ToastHelper;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LockFilesTask extends ComputeTask<Integer> {
    List<String> selectedPaths;
    private LockCallback callback;
    private ArrayList<String> pathList;
    private LoadingDialog progressDialog;
    private Context context;
    /**
     * True locks with flag 1, false with flag 2.
     */
    private boolean imageMode = true;

    @Override
    protected void onResult(Integer o, Exception e) {
        onLockFinished(o, e);
    }

    @Override
    protected Integer compute() {
        return lockAll();
    }

    public void setImageMode(boolean mode) {
        imageMode = mode;
    }

    public LockFilesTask(Context context, String path, LockCallback callback) {
        super();
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        progressDialog = new LoadingDialog(context);
        progressDialog.setCancelable(false);
        this.callback = callback;
        this.pathList = list;
        this.context = context;
    }

    public LockFilesTask(Context context, ArrayList<String> pathList, LockCallback callback) {
        super();
        progressDialog = new LoadingDialog(context);
        progressDialog.setCancelable(false);
        this.callback = callback;
        this.pathList = pathList;
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog.setTitle(R.string.locking);
        progressDialog.show();
        // The second constructor keeps the caller's own list, so clearing pathList here empties
        // that list too.
        selectedPaths = (ArrayList<String>) pathList.clone();
        pathList.clear();
    }

    protected void onLockFinished(Integer count, Exception e) {
        super.onResult(count, e);
        progressDialog.dismiss();

        // count is the number of failures, so zero means every file was locked.
        if (count > 0) {
            ToastHelper.showToast(context, context.getString(imageMode ? R.string.lock_image_fail : R.string.lock_video_fail, count));
            if (callback != null) {
                callback.onLockFailed(count);
            }
        } else {
            ToastHelper.showToast(context, context.getString(imageMode ? R.string.lock_all_success : R.string.lock_video_all_success));
            if (callback != null) {
                callback.onAllLocked();
            }
        }

    }

    protected Integer lockAll() {
        if (!StorageUtils.isExternalStorageMounted()) {
            // When storage is not mounted, every selected path counts as failed and none is tried.
            return selectedPaths.size();
        }
        int failedCount = 0;
        for (String path : selectedPaths) {
            try {
                if (!FileUtils.lockFile(context,
                        path,
                        imageMode ? 1 : 2)) {
                    ++failedCount;
                }
            } catch (Exception ex) {
                // An exception counts as one failure and the loop moves on.
                Logger.getInstance().error("save selected image/video FAILED, image/video: " + path
                        + ", EXCEPTION: " + FileUtils.getStackTrace(ex));
                ++failedCount;
            }
        }
        return failedCount;
    }

    public interface LockCallback {
        void onAllLocked();
        void onLockFailed(int failedCount);

    }
}

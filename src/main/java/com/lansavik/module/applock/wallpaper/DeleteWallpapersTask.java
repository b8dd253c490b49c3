/*
 * Deletes a batch of wallpapers through ComputeTask while a non-cancelable loading dialog is
 * shown. onStart copies the caller's list into wallpapersToDelete and empties the caller's list.
 * compute then runs deleteWallpapers over the copy, and onResult passes the count to onDeleted,
 * which dismisses the dialog and tells the callback either the count or that nothing was deleted.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;

import com.lansavik.general.util.Logger;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.module.applock.R;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteWallpapersTask extends ComputeTask<Object> {
    private Context context;
    private LoadingDialog progressDialog;
    private boolean showDialog = true;
    private ArrayList<WallpaperInfo> wallpapers;
    private DeleteCallback callback;
    List<WallpaperInfo> wallpapersToDelete;

    public DeleteWallpapersTask(Context context, ArrayList<WallpaperInfo> wallpapers, DeleteCallback callback) {
        progressDialog = new LoadingDialog(context);
        progressDialog.setCancelable(false);
        this.callback = callback;
        this.wallpapers = wallpapers;
        this.context = context;
    }

    @Override
    protected Object compute() {
        return deleteWallpapers();
    }

    @Override
    protected void onResult(Object obj, Exception exception) {
        Integer i = (Integer) obj;
        onDeleted(i, exception);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog.setTitle(R.string.deleting);
        progressDialog.show();
        // Shallow copy: the items are shared, but clearing the caller's list afterwards leaves
        // this snapshot intact.
        wallpapersToDelete = (ArrayList<WallpaperInfo>) wallpapers.clone();
        wallpapers.clear();
    }

    protected void onDeleted(Integer i, Exception e) {
        super.onResult(i, e);
        progressDialog.dismiss();
        if (i > 0) {
            if (callback != null) {
                callback.onDeleted(i);
            }
        } else {
            if (callback != null) {
                callback.onNothingDeleted();
            }
        }
    }

    protected Integer deleteWallpapers() {
        int deleted = 0;
        for (WallpaperInfo w : wallpapersToDelete) {
            try {
                // The database row is removed first, and only a successful file delete is counted,
                // so a missing file loses its row yet adds 0.
                WallpaperDatabase.deleteWallpaper(context, w.getWallpaperId());
                File file = new File(w.getPath());
                if (file.delete()) {
                    deleted++;
                }
            } catch (Exception e) {

                Logger.getInstance().debug("myth delete wallpaper: " + w + ", EXCEPTION: ");
            }
        }
        return deleted;

    }

    public interface DeleteCallback {

        void onDeleted(int count);

        void onNothingDeleted();
    }

}

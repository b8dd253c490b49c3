package com.lansavik.module.applock.wallpaper;

import android.content.Context;

import com.lansavik.general.util.Logger;
import com.lansavik.general.task.BackgroundTask;
import com.lansavik.module.applock.R;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteWallpapersTask extends BackgroundTask {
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
    protected Object runInBackground() {
        return deleteWallpapers();
    }

    @Override
    protected void onResult(Object obj, Exception exception) {
        Integer i = (Integer) obj;
        onDeleted(i, exception);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setTitle(R.string.deleting);
        progressDialog.show();
        // The list is copied and then cleared on the UI thread, so the caller's list empties at
        // once while the copy is deleted in the background.
        wallpapersToDelete = (ArrayList<WallpaperInfo>) wallpapers.clone();
        wallpapers.clear();
    }

    protected void onDeleted(Integer i, Exception e) {
        super.onResult(i, e);
        progressDialog.dismiss();
        // deleteWallpapers() always returns 0, so this reaches onNothingDeleted() every time.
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
        // A failure on one item is logged and the rest are still tried; the database row goes
        // before the file.
        for (WallpaperInfo w : wallpapersToDelete) {
            try {
                WallpaperDatabase.deleteWallpaper(context, w.getWallpaperId());
                File file = new File(w.getPath());
                file.delete();
            } catch (Exception e) {

                Logger.getInstance().debug("myth delete wallpaper: " + w + ", EXCEPTION: ");
            }
        }
        return 0;

    }

    public interface DeleteCallback {

        void onDeleted(int count);

        void onNothingDeleted();
    }

}

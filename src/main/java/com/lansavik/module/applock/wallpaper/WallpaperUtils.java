/*
 * Manages the current wallpaper file: placing a bundled default on first use, importing a chosen
 * image or a bitmap, and building the confirm dialogs. The chosen path is stored in default shared
 * preferences under wallpaper_path; getWallpaperPath returns an empty string until
 * saveWallpaperPath writes it, and initDefaultWallpaper uses that empty value to detect a first
 * run. The default and bitmap files are written to the shared folder from WallpaperConstants.
 * Import and bitmap saving also keep a copy under the app-specific external wallpaper directory
 * and return that copy's file URI.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lansavik.module.applock.R;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.module.lockcommon.util.FileCopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperUtils {

    public static void initDefaultWallpaper(Context context){
        // Runs only while no wallpaper path is stored, so the copy happens once unless the
        // preference is cleared.
        if (TextUtils.isEmpty(getWallpaperPath(context))) {
            try {
                File directory = new File(WallpaperConstants.directory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // The raw resource is copied into the shared folder under a fixed name; both
                // streams are closed even when the copy fails partway through.
                File file = new File(directory, "wallpaper_default");
                try (InputStream in = context.getResources().openRawResource(R.raw.wallpaper_default);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }

                WallpaperInfo info = new WallpaperInfo();
                info.setName("wallpaper_default");
                info.setPath(file.getAbsolutePath());
                // With a fixed id, a repeated save adds no second database row for the default,
                // since saveWallpaper skips ids already stored.
                info.setWallpaperId(-11111111);

                // The preference is written before the database row, and a database error is
                // logged inside WallpaperDatabase, so the default path stays stored either way.
                WallpaperUtils.saveWallpaperPath(context, info.getPath());
                WallpaperDatabase.saveWallpaper(context, info.getWallpaperId(), info.getName(), info.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String importWallpaper(Context context, String filePath) {

        /*将壁纸复制到私有目录*/
        File backupDirectory = context.getExternalFilesDir("wallpaper");
        if (backupDirectory.exists() == false) {
            backupDirectory.mkdirs();
        }
        File originFile = new File(filePath);
        // The copy keeps the source file name, so a later import of a file with the same name
        // targets the same copy.
        File backupFile = new File(backupDirectory, originFile.getName());

        try {
            // A failed copy is printed and null is returned.
            FileCopyUtils.copyFile(originFile, backupFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The stored path is the original file, while the returned value is the URI of the private
        // copy; e.g. for /sdcard/a.jpg that path is saved and a file: URI ending in
        // /wallpaper/a.jpg is returned.
        saveWallpaperPath(context, originFile.getAbsolutePath());

        return backupFile.toURI().toString();
    }

    public static String saveBitmapWallpaper(Context context, Bitmap bitmap) {

        /*将壁纸复制到私有目录*/
        File backupDirectory = context.getExternalFilesDir("wallpaper");
        File directory = new File(WallpaperConstants.directory);
        if (backupDirectory.exists() == false) {
            backupDirectory.mkdirs();
        }
        if (directory.exists() == false) {
            directory.mkdirs();
        }
        // The file is named after the bitmap's hashCode, so saving the same Bitmap object again
        // writes to the same name.
        File file = new File(directory, String.valueOf(bitmap.hashCode()));
        File backupFile = new File(backupDirectory, file.getName());

        try { /*保存到默认路径*/
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileCopyUtils.copyFile(file, backupFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // As in importWallpaper, the preference gets the shared-folder file while the caller gets
        // the private copy's URI.
        saveWallpaperPath(context, file.getAbsolutePath());

        return backupFile.toURI().toString();
    }

    public static void showSetWallpaperDialog(Context context, final DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null, false);
        LockDialog.Builder builder = new LockDialog.Builder(context);
        builder.setCustomView(view);
        builder.setTitle(R.string.screen_set_wallpaper_dialog_tip);
        builder.setMessage(R.string.screen_set_wallpaper_dialog_content);
        // Cancel only dismisses; the listener hears only the confirm press.
        builder.setNegativeButton(R.string.screen_set_wallpaper_dialog_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.screen_set_wallpaper_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before dismissal, so it can still use the dialog.
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        LockDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Unlike showSetWallpaperDialog, this returns the dialog without showing it and sends both
     * buttons to the listener, which tells them apart by which.
     */
    public static LockDialog buildSetWallpaperDialog(Context context, final DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null, false);
        LockDialog.Builder builder = new LockDialog.Builder(context);
        builder.setCustomView(view);
        builder.setTitle(R.string.screen_set_wallpaper_dialog_tip);
        builder.setMessage(R.string.screen_set_wallpaper_dialog_content2);
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.screen_set_wallpaper_dialog_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        LockDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static void saveWallpaperPath(Context context, String path) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wallpaper_path", path);
        // commit writes synchronously, so a getWallpaperPath call made right after sees the new
        // value.
        editor.commit();
    }

    public static String getWallpaperPath(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("wallpaper_path", "");
    }
}

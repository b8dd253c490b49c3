package com.lansavik.module.applock.intruder;

import android.content.ContentValues;
import android.content.Context;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the intruder photo with the front camera: saves the JPEG under the app folder, scrambles it
 * as the vault does, and records it in the intruder database.
 */
public class CameraHelper2 {

    public static final int ERROR_NO_CAMERA = 1;
    public static final int ERROR_CAMERA = 2;
    public static final int ERROR_SAVE = 3;

    public interface PhotoCallback {
        void onPhotoSuccess(String path);

        void onPhotoFail(int errorType);
    }

    private final Context context;

    public CameraHelper2(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * from: 1 an app's unlock screen, 2 the device lock screen, 0 this app. A photo is taken when
     * the intruder alert is on and the wrong tries reach the count chosen in its settings.
     */
    public void maybeTakePicture(int from, String pkg, int errorTime, PhotoCallback callback) {
        LockPreferences prefs = LockPreferences.getInstance(context);
        if (!prefs.isIntruderAlertEnabled()) {
            return;
        }
        if (errorTime != getThreshold(context, prefs.getErrorTime())) {
            return;
        }
        takePicture(callback, pkg);
    }

    /** Wrong tries for the stored choice (an index into lock_intruder_error_time). */
    static int getThreshold(Context context, int index) {
        String[] values = context.getResources().getStringArray(R.array.lock_intruder_error_time);
        int i = Math.max(0, Math.min(index, values.length - 1));
        return Integer.parseInt(values[i].replaceAll("[^0-9]", ""));
    }

    public void takePicture(final PhotoCallback callback, final String pkg) {
        int id = CameraHelper.getFrontCameraId(context);
        if (id < 0) {
            if (callback != null) {
                callback.onPhotoFail(ERROR_NO_CAMERA);
            }
            return;
        }
        final CameraHelper[] holder = new CameraHelper[1];
        holder[0] = new CameraHelper(context, new CameraHelper.CameraListener() {
            @Override
            public void onPictureTaken2(byte[] picture) {
                holder[0].close();
                String path = save(picture, pkg);
                if (callback != null) {
                    if (path != null) {
                        callback.onPhotoSuccess(path);
                    } else {
                        callback.onPhotoFail(ERROR_SAVE);
                    }
                }
            }

            @Override
            public void onError() {
                holder[0].close();
                if (callback != null) {
                    callback.onPhotoFail(ERROR_CAMERA);
                }
            }
        });
        if (!holder[0].open(id)) {
            if (callback != null) {
                callback.onPhotoFail(ERROR_CAMERA);
            }
            return;
        }
        holder[0].takePicture();
    }

    String save(byte[] picture, String pkg) {
        if (picture == null) {
            return null;
        }
        try {
            File dir = new File(LockPreferences.APP_DIR, "intruder");
            dir.mkdirs();
            long now = System.currentTimeMillis();
            File file = new File(dir, now + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(picture);
            } finally {
                out.close();
            }
            File locked = CryptoFiles.encryptWithMark(file, false);
            String path = (locked != null ? locked : file).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkg);
            values.put("path", path);
            values.put("date", now);
            IntruderDb.getInstance(context).insert2(values);
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}

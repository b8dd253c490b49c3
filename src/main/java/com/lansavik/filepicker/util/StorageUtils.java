package com.lansavik.filepicker.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * Needs a read-write mount. MEDIA_MOUNTED_READ_ONLY fails the first check.
     */
    public static boolean isExternalStorageReady() {
        return ((isExternalStorageMounted() && isExternalStorageReadable()));
    }

    /**
     * Check if external storage is in a mounted state (readable and writable)
     *
     * @return True if external storage is mounted, false otherwise
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Check if external storage is in a mounted state and also readable.
     *
     * @return True if external storage is at least readable, false otherwise
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static String getExternalCachePath(Context context) {
        /**
         * Returns application cache directory on external storage.<br />
         *
         * @return External cache directory or null if external storage is not mounted or not
         * exist
         */
        if (!isExternalStorageReady())
            return null;

        StringBuilder sb = new StringBuilder();
        File cacheDirectory = context.getExternalCacheDir();
        if (cacheDirectory != null) {
            // If getExternalCacheDir returns null, the standard Android/data/<package>/cache path
            // is built by hand. That branch ends in a doubled separator.
            sb.append(cacheDirectory.getAbsolutePath()).append(File.separator);
        } else {
            sb.append(Environment.getExternalStorageDirectory().getPath())
                    .append("/Android/data/").append(context.getPackageName())
                    .append("/cache/").append(File.separator);
        }
        return sb.toString();
    }

    /**
     * Returns null unless storage is mounted read-write.
     */
    public static String getExternalStorageRoot() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return Environment.getExternalStorageDirectory().toString();
        return null;
    }
}

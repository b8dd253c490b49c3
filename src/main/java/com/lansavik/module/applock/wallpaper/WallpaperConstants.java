/*
 * Holds the shared external-storage folder path where wallpaper files are written.
 */
package com.lansavik.module.applock.wallpaper;

import android.os.Environment;

public class WallpaperConstants {
    public static final String directory = Environment.getExternalStorageDirectory().getPath() + "/onelock/wallpaper/";
}

package com.lansavik.module.lockcommon.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying, and the check for files left in the old vault under the app's external cache
 * (lock_images/, lock_videos/), which the system deletes with the app.
 */
public final class FileCopyUtils {

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean needsMigration(Context context) {
        File cache = context.getExternalCacheDir();
        return cache != null && (holdsFiles(new File(cache, "lock_images")) || holdsFiles(new File(cache, "lock_videos")));
    }

    private static boolean holdsFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isFile() || holdsFiles(child)) {
                return true;
            }
        }
        return false;
    }

    private FileCopyUtils() {
    }
}

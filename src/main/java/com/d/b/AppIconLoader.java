/*
 * Loads app icons for Picasso from app_icon URIs, either of an installed package (optionally one
 * of its activities) or of an APK archive on storage. canHandleRequest admits only a pkg or apk
 * authority with a non-empty path; load cuts off the fixed prefix and routes the rest to
 * loadPackageIcon or loadApkIcon. Both get a Drawable from the PackageManager and pass it through
 * toBitmap. Failed lookups end in a null bitmap rather than an exception.
 */
package com.d.b;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * RequestHandler for app_icon://pkg/com.package.name
 * RequestHandler for app_icon://apk/mnt/sdcard/some.apk
 */
class AppIconLoader extends RequestHandler {

    private Context context;

    AppIconLoader(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app_icon".equals(data.uri.getScheme())
                && !data.uri.getPathSegments().isEmpty()
                && isSupportedAuthority(data.uri);
    }

    private boolean isSupportedAuthority(Uri uri) {
        String authority = uri.getAuthority();
        return "pkg".equals(authority) || "apk".equals(authority);
    }

    @Override
    public Result load(Request data, int loadedFrom) {
        // app_icon://pkg/com.package.name/main_activity"
        // app_icon://pkg/com.package.name/
        // app_icon://apk/mnt/sdcard/some.apk/

        String authority = data.uri.getAuthority();
        String packageAndMaybeClassName = data.uri.toString().substring(prefixLength);
        Bitmap bitmap = null;

        if ("pkg".equals(authority)) {
            String className = null;
            // Text after the first slash is the activity class: com.example.app/Main splits into
            // package com.example.app and class Main, while a trailing slash leaves an empty class
            // name, which loadPackageIcon treats as no class.
            int posSlash = packageAndMaybeClassName.indexOf('/');
            if(posSlash >= 0) {
                className = packageAndMaybeClassName.substring(posSlash + 1);
                packageAndMaybeClassName = packageAndMaybeClassName.substring(0, posSlash);
            }

            bitmap = loadPackageIcon(packageAndMaybeClassName, className);

        } else if ("apk".equals(authority)) {
            bitmap = loadApkIcon(packageAndMaybeClassName);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

    /**
     * With no class name the application icon is used; otherwise the activity's own icon is
     * fetched by ComponentName. An unknown package or activity, or any Error such as running out
     * of memory, is logged and yields null.
     */
    Bitmap loadPackageIcon(String packageName, String className) {
        final PackageManager packageManager = context.getPackageManager();
        Bitmap bitmap = null;
        if (packageManager != null) {
            try {
                Drawable drawable = null;
                if(TextUtils.isEmpty(className)) {
                    final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (applicationInfo != null) {
                        drawable = applicationInfo.loadIcon(packageManager);
                    }
                } else {
                    drawable = packageManager.getActivityIcon(new ComponentName(packageName, className));
                }
                bitmap = toBitmap(drawable);
            } catch (final Exception e) {
                Log.e("AppIcon", e.getMessage());
            } catch (final Error e) {
                Log.e("AppIcon", e.getMessage());
            }
        }
        return bitmap;
    }

    Bitmap loadApkIcon(String apkPath) {
        return toBitmap(loadApkDrawable(apkPath));
    }

    /**
     * Parses the archive without installing it; pointing sourceDir and publicSourceDir at the file
     * lets loadIcon read the icon from the archive's resources. An unreadable archive or running
     * out of memory gives null.
     */
    Drawable loadApkDrawable(String apkPath) {
        final PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;
        if (packageManager != null) {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;

                try {
                    drawable = appInfo.loadIcon(packageManager);
                } catch (OutOfMemoryError e) {
                    Log.e("ApkImageWorker", e.toString());
                }
            }
        }
        return drawable;
    }

    static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The copy is ARGB_8888 and not mutable; if copying fails, the drawable's own
                // bitmap is returned.
                Bitmap mutableBitmap = bitmap.copy(Config.ARGB_8888, false);
                if (mutableBitmap != null) {
                    bitmap = mutableBitmap;
                }
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Other drawables are drawn onto a new bitmap of their intrinsic size, using
                // RGB_565 only when the drawable reports itself opaque.
                Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565;
                // Drawables without an intrinsic size report zero or a negative value; then no
                // bitmap is made and null is returned.
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, config);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);
                }
            }
        }
        return bitmap;
    }

    private static final int prefixLength = "app_icon://pkg/".length();
}

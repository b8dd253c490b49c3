/*
 * Caches the display size in static fields on first use and converts dp to pixels using the
 * current display density.
 */
package com.lansavik.module.applock.lockutil;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 *
 */
public class ScreenUtils {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Shared monitor for the one-time size initialization; the cached size is never refreshed, so
     * later rotation or display changes are not reflected.
     */
    public static Integer screenLock = new Integer(0);

    /**
     * 获取屏幕大小
     */
    public static Point getScreenSize(Context context) {
        // Double-checked so that concurrent first calls fill the cache once, and later calls skip
        // the lock.
        if (screenWidth == 0) {
            synchronized (screenLock) {
                if (screenWidth == 0) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    screenHeight = metrics.heightPixels;
                    screenWidth = metrics.widthPixels;
                }
            }
        }
        return new Point(screenWidth, screenHeight);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values, e.g. 1.5 dp at
        // density 3.0 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }

}

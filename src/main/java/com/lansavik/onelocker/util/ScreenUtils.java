package com.lansavik.onelocker.util;

import android.content.Context;

import com.lansavik.module.applock.lockutil.DimenUtils;

/** Heights of the system status bar and the toolbar, in pixels. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getToolbarHeight(Context context) {
        return DimenUtils.getActionBarSize(context);
    }
}

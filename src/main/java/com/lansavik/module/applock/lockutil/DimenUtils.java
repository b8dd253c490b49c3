/*
 * Reads two layout heights in whole pixels: the theme's action bar size and the app's tab height
 * dimension.
 */
package com.lansavik.module.applock.lockutil;

import android.content.Context;
import android.content.res.TypedArray;

import com.lansavik.module.applock.R;

public class DimenUtils {

    public static int getActionBarSize(Context context) {
        TypedArray actionBarSizeTypedArray =
                context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // Falls back to 0 when the theme doesn't define the attribute; the TypedArray is recycled
        // afterwards, as TypedArray requires.
        int actionBarSize = (int) actionBarSizeTypedArray.getDimension(0, 0);
        actionBarSizeTypedArray.recycle();
        return actionBarSize;
    }

    public static int getTabHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.tab_height);
    }

}

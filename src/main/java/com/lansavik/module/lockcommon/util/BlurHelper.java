package com.lansavik.module.lockcommon.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansavik.general.bitmap.BitmapBlur;

/**
 * Blurs a bitmap (stack blur in Java) for the unlock screen background.
 */
public class BlurHelper {

    private static BlurHelper instance;

    public static synchronized BlurHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BlurHelper();
        }
        return instance;
    }

    public Bitmap blur(Bitmap source, float radius, boolean recycleSource) {
        Bitmap out = new BitmapBlur(source).blur((int) radius);
        if (out == null) {
            // no blur engine on this device: the picture is shown unblurred
            return source;
        }
        if (recycleSource && out != source && !source.isRecycled()) {
            source.recycle();
        }
        return out;
    }
}

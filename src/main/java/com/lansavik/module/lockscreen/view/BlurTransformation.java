package com.lansavik.module.lockscreen.view;

import android.graphics.Bitmap;

import com.lansavik.general.bitmap.BitmapBlur;
import com.squareup.picasso.Transformation;

/**
 * Picasso step that blurs the loaded picture with the given radius.
 */
public class BlurTransformation implements Transformation {
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = new BitmapBlur(source).blur(radius);
        if (result == null) {
            return source;
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "blur" + radius;
    }
}

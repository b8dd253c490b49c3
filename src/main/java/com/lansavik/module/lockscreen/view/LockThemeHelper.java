package com.lansavik.module.lockscreen.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * Looks at the loaded wallpaper: on a light one the lock screen uses its black style (black text,
 * the *_b.png pictures).
 */
public class LockThemeHelper implements Transformation {
    private static volatile boolean blackStyle;

    public static boolean isBlackStyle() {
        return blackStyle;
    }

    /** The battery icons' alternate (dark) pictures follow the same wallpaper test. */
    public static boolean isAlternateStyle() {
        return blackStyle;
    }

    /** Mean luma of a sample grid, 0..255. */
    static int brightness(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        long sum = 0;
        int n = 0;
        for (int y = h / 20; y < h; y += Math.max(1, h / 10)) {
            for (int x = w / 20; x < w; x += Math.max(1, w / 10)) {
                int c = bitmap.getPixel(x, y);
                sum += (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        blackStyle = brightness(source) > 170;
        return source;
    }

    @Override
    public String key() {
        return "LockThemeHelper";
    }
}

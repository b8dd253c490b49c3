/*
 * Bitmap helpers: changing alpha, rasterizing drawables, decoding content URIs with downsampling,
 * validating images by decoding only their bounds, and proportional downscaling. The decode and
 * check methods catch exceptions and return null or false instead of throwing.
 */
package com.lansavik.module.applock.lockutil;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;

import java.io.File;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 调整bitmap透明度
     */
    public static Bitmap adjustAlpha(Bitmap source, int newAlpha) {
        Bitmap result = null;
        try {
            int[] argb = new int[source.getWidth() * source.getHeight()];
            source.getPixels(argb, 0, source.getWidth(), 0, 0,
                    source.getWidth(), source.getHeight());// 获得图片的ARGB值
            // Maps a percentage to a byte: 50 becomes 50*255/100 = 127, 100 becomes 255. Values
            // outside 0..100 are not clamped.
            newAlpha = newAlpha * 255 / 100;
            for (int i = 0; i < argb.length; i++) {
                // Pixels whose value is exactly 0xffffff or 0 become opaque white 0xffffffff;
                // every other pixel keeps its RGB and gets the new alpha.
                if (argb[i] == 0xffffff || argb[i] == 0x000000) {
                    argb[i] = 0xffffffff;
                } else {
                    argb[i] = (newAlpha << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
                }
            }
            // Returns null if anything above threw, for example on a null source.
            result = Bitmap.createBitmap(argb, source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Logger.getInstance().info(e.getMessage());
        }
        return result;
    }

    /**
     * drawable转bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result = null;
        try {
            result = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);

        } catch (Exception e) {
            Logger.getInstance().info(e.getMessage());
            // Frees a bitmap allocated before drawing failed, so the caller never receives a
            // partly drawn one.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
            result = null;
        }
        return result;
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a sample size. The stream is
     * reopened because the first pass consumes it. Returns null on a null URI, a non-positive
     * limit, an unreadable stream or a non-image.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxWidth,
                                             int maxHeight) {
        Bitmap bitmap = null;
        try {
            if (uri != null && maxWidth > 0 && maxHeight > 0) {
                ContentResolver cr = context.getContentResolver();
                InputStream in = cr.openInputStream(uri);

                // Decode image size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                if (options.outWidth != -1 && options.outHeight != -1) {
                    // calc scale
                    int scale = Math.max(options.outWidth / maxWidth, options.outHeight
                            / maxHeight);

                    // load bitmap
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scale;
                    options.inDither = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Counts the URI as an image when a bounds-only decode reports a size; a bounds-only decode
     * reports -1 for width and height when it can't decode.
     */
    public static boolean isValidImageUri(Context context, Uri uri) {
        boolean valid = false;
        try {
            if (uri != null) {
                ContentResolver cr = context.getContentResolver();
                InputStream in = cr.openInputStream(uri);

                // Decode image size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                if (options.outWidth != -1 && options.outHeight != -1) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
    /**
     * Same bounds-only test as isValidImageUri, applied to a file path that must be non-empty and
     * must exist.
     */
    public static boolean isValidImageFile(String fileName){
        try{
            if (!TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
                // Decode image size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);
                return options.outWidth != -1 && options.outHeight != -1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scales down so that the longer side is at most maxSide; a smaller bitmap is returned as it is.
     */
    public static Bitmap scale(Bitmap source, int maxSide) {
        int w = source.getWidth(), h = source.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSide || longer == 0) {
            return source;
        }
        // Example: 4000x3000 with maxSide 1000 gives f = 0.25 and a 1000x750 result. Math.max(1,
        // ...) keeps very thin images at least one pixel wide, e.g. 10000x1 gives 100x1 instead of
        // 100x0.
        float f = maxSide / (float) longer;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * f)), Math.max(1, Math.round(h * f)), true);
    }
}

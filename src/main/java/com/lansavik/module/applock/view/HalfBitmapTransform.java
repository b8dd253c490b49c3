/*
 * A Picasso transformation that keeps only the lower half of the incoming bitmap. It recycles the
 * input only when a new bitmap was created.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class HalfBitmapTransform implements Transformation {

    private Context context;

    public HalfBitmapTransform(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The crop starts at row height/2 and is height/2 rows tall. For a height of 101 that
        // gives y=50 and 50 rows, so the last row is dropped.
        Bitmap halfBitmap = Bitmap.createBitmap(bitmap, 0, bitmapHeight / 2,
                bitmapWidth, bitmapHeight / 2);
        if (halfBitmap != bitmap) {
            bitmap.recycle();
        }
        return halfBitmap;
    }

    @Override
    public String key() {
        return "half";
    }

}

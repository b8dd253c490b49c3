/*
 * Supplies the pattern-unlock indicator colors and radii from resources and draws them into square
 * ARGB bitmaps whose side is twice the outer radius. There are three bitmaps: a small centered dot
 * in the selected color, a full circle in the selected color, and a full circle in the wrong-input
 * color. Each create method builds a new bitmap from the current field values.
 */
package com.lansavik.module.lockcommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.lockcommon.R;

/**
 * 描述：滑开图案解锁时位置指示器
 */
public class DefaultIndicatorStyle extends IndicatorStyle {

    /**
     * Colors and radii are read once here. A subclass may overwrite the color fields after calling
     * super, and bitmaps created afterwards use the new values.
     */
    public DefaultIndicatorStyle(Context context) {
        normalColor = context.getResources().getColor(R.color.color_primary);
        selectedColor = context.getResources().getColor(R.color.color_primary);
        wrongColor = context.getResources().getColor(R.color.color_pattern_wrong_input);

        outerRadius = ScreenUtils.dpToPx(context, 17);
        innerRadius = ScreenUtils.dpToPx(context, 6);
    }

    @Override
    Bitmap createDotBitmap() {
        // If the radii come to 34 px and 12 px, the bitmap is 68×68 and the dot spans 22 to 46 on
        // both axes. That is a 24 px disc centered in a transparent square.
        Bitmap bitmap = Bitmap.createBitmap(2 * outerRadius, 2 * outerRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(selectedColor);
        canvas.drawOval(new RectF(outerRadius - innerRadius, outerRadius - innerRadius, outerRadius + innerRadius, outerRadius + innerRadius), p);
        return bitmap;
    }

    @Override
    Bitmap createSelectedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(2 * outerRadius, 2 * outerRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(selectedColor);
        // Unlike the dot, this circle fills the whole bitmap, touching all four edges.
        canvas.drawOval(new RectF(0, 0, 2 * outerRadius, 2 * outerRadius), p);
        return bitmap;
    }

    @Override
    Bitmap createWrongBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(2 * outerRadius, 2 * outerRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(wrongColor);
        canvas.drawOval(new RectF(0, 0, 2 * outerRadius, 2 * outerRadius), p);
        return bitmap;
    }
}

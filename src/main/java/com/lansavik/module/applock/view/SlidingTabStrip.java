package com.lansavik.module.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside {@link SlidingTabLayout}: draws the selected tab's indicator bar (moving
 * with the pager's offset) under the tabs and a divider right of each tab but the last.
 */
public class SlidingTabStrip extends LinearLayout {
    private final Paint paint = new Paint();
    private final float density;
    private int indicatorHeight;
    private int[] indicatorColors = {0xFF33B5E5};
    private int[] dividerColors = {0x20000000};
    private SlidingTabLayout.TabColorizer colorizer;
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        colorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        colorizer = null;
        dividerColors = colors;
        invalidate();
    }

    void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    void updateIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        return colorizer != null ? colorizer.getIndicatorColor(position) : indicatorColors[position % indicatorColors.length];
    }

    private int dividerColor(int position) {
        return colorizer != null ? colorizer.getDividerColor(position) : dividerColors[position % dividerColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int count = getChildCount();
        if (count > 0 && selectedPosition < count) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(selectedPosition);
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                color = blend(indicatorColor(selectedPosition + 1), color, selectionOffset);
            }
            paint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }
        paint.setStrokeWidth(Math.max(1, (int) density));
        int inset = height / 4;
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            paint.setColor(dividerColor(i));
            canvas.drawLine(child.getRight(), inset, child.getRight(), height - inset, paint);
        }
    }

    /** Mixes two colours: ratio 1 gives color1, 0 gives color2. */
    private static int blend(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (((color1 >>> 24) * ratio) + ((color2 >>> 24) * inverse));
        int r = (int) ((((color1 >> 16) & 0xFF) * ratio) + (((color2 >> 16) & 0xFF) * inverse));
        int g = (int) ((((color1 >> 8) & 0xFF) * ratio) + (((color2 >> 8) & 0xFF) * inverse));
        int b = (int) (((color1 & 0xFF) * ratio) + ((color2 & 0xFF) * inverse));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}

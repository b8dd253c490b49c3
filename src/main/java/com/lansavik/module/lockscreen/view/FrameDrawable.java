package com.lansavik.module.lockscreen.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one cell of a picture cut in columns x rows equal cells (a digit strip); the cell shown is
 * frame + frameStep, counted row by row.
 */
public class FrameDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private int columns = 1;
    private int rows = 1;
    private int frame;
    private int frameStep;

    public FrameDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void setRows(int rows) {
        this.rows = Math.max(1, rows);
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setFrameStep(int frameStep) {
        this.frameStep = frameStep;
    }

    /** The part of the picture drawn now. */
    public Rect getFrameRect() {
        int index = Math.floorMod(frame + frameStep, columns * rows);
        int cw = bitmap.getWidth() / columns;
        int ch = bitmap.getHeight() / rows;
        int left = (index % columns) * cw;
        int top = (index / columns) * ch;
        src.set(left, top, left + cw, top + ch);
        return src;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, getFrameRect(), getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth() / columns;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight() / rows;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

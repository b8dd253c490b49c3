/*
 * Draws a looping animation of three arrow images rising through a fixed 20 by 30 dp view, each
 * faded by its distance from a point near the top, and keeps redrawing itself every 50 ms. init
 * sets the size, start time and drawable that onMeasure and onDraw read, and when a lock element
 * is given it is linked back to this view.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lansavik.R;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;

/**
 * 滑动引导箭头
 */
public class ArrowView extends View implements LockView {

    private Drawable arrowDrawable;

    private int arrowWidth;
    private int arrowHeight;

    private long startTime;
    /**
     * Length in milliseconds of one rise cycle; onDraw maps the elapsed time onto a fraction in
     * [0, 1) of it.
     */
    private int animationPeriod = 3000;

    private float density;
    private LockElement element;


    public ArrowView(Context context, LockElement element) {
        super(context);
        this.element = element;
        element.setView(this);
        init();
    }

    /**
     * Leaves element unset, so getElement returns null for a view built from XML attributes.
     */
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        density = getResources().getDisplayMetrics().density;
        Logger.getInstance().debug("myth density" + density);
        arrowWidth = (int) (20 * density);
        arrowHeight = (int) (30 * density);
        startTime = SystemClock.elapsedRealtime();
        arrowDrawable = getResources().getDrawable(R.drawable.arrow);
    }

    @Override
    public void refresh() {

    }

    /**
     * Ignores the parent's measure specs, so the view is always arrowWidth by arrowHeight pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawWidth = getWidth();
        int drawHeight = getHeight();

        long elapsed = SystemClock.elapsedRealtime() - startTime;

        // Fraction of the current cycle: 4500 ms elapsed gives 1500 / 3000 = 0.5.
        float next = ((int) (elapsed % animationPeriod)) * 1.0f / animationPeriod;

        for (int i = 0, count = 3; i < count; i++) {
            // Arrows start 9 dp apart below the bottom edge and move up three view heights per
            // cycle; at density 2 with a 60 px height, arrow 0 sits at y 60 when next is 0 and at
            // -30 when next is 0.5.
            int y = (int) (drawHeight + i * density * 9 - next * 3 * drawHeight);
            // Each arrow is drawn as a square as wide as the view.
            Rect rect = new Rect(0, y, getWidth(), getWidth() + y);
            arrowDrawable.setBounds(rect);
            // Alpha falls linearly with distance from y = (height - width / 2) / 2; with width 40
            // and height 60 that point is 20 and fully opaque, while an arrow 40 px away reaches
            // percent 1 and alpha 0, and the result is then clamped to 0..255.
            int dist = Math.abs(y - (drawHeight - drawWidth / 2) / 2);
            float percent = dist * 1.0f * 2 / (drawWidth / 2 + drawHeight);
            int alpha = 255 - (int) (255 * percent);
            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha < 0) {
                alpha = 0;
            }

            //透明度
            arrowDrawable.setAlpha(alpha);

            //绘制箭头
            arrowDrawable.draw(canvas);
        }
        // Schedules the next frame, so the animation keeps running for as long as the view is
        // drawn.
        postInvalidateDelayed(50);
    }

    @Override
    public IElement getElement() {
        return this.element;
    }

    @Override
    public LockLayout$LayoutParams getLockLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Returns null when the parent has assigned params of another type.
        if (lp instanceof LockLayout$LayoutParams) {
            return (LockLayout$LayoutParams) lp;
        }

        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}

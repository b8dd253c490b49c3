/*
 * Holds where LockLayout places one child: coordinates, offsets and gravity bits copied from an
 * element, plus the measured size and final top-left corner that LockLayout writes back during
 * measure and layout.
 */
package com.lansavik.module.lockscreen.view;

import android.view.Gravity;
import android.view.ViewGroup;

import com.lansavik.module.lockscreen.bean.element.IElement;

/**
 * 锁屏布局参数
 */
public class LockLayout$LayoutParams extends ViewGroup.MarginLayoutParams {

    public LockLayout$LayoutParams(int w, int h) {
        super(w, h);
    }

    /**
     * Describes how the child views are positioned.
     */
    public int gravity = Gravity.NO_GRAVITY;

    public int x = 0;
    public int y = 0;
    public int offsetRight = 0;
    public int offsetTop = 0;

    /**
     * Measured size stored by LockLayout.measureChild and read by layoutChild in place of width
     * and height.
     */
    public int elementWidth = 0;
    public int elementHeight = 0;

    /**
     * Left and top the child was last laid out at; moveElement drags the child relative to this
     * point.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    public void setElementSize(int width, int height) {
        elementWidth = width;
        elementHeight = height;
    }

    public void applyElement(IElement element) {
        // Copies the element's own size into the MarginLayoutParams width and height, which
        // measureChild turns into measure specs.
        this.width = element.getWidth();
        this.height = element.getHeight();
        this.x = element.getCoordX();
        this.y = element.getCoordY();
        this.offsetRight = element.getOffsetRight();
        this.offsetTop = element.getOffsetTop();
        this.gravity = element.getGravity();
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }


    @Override
    public String toString() {
        return "LayoutParams{" +
                "gravity=" + gravity +
                ", x=" + x +
                ", y=" + y +
                ", w=" + width +
                ", h=" + height +
                ", ew=" + elementWidth +
                ", eh=" + elementHeight +
                '}';
    }
}

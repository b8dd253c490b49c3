/*
 * Abstract base that holds pixel radii and three colors. Subclasses fill these in and use them to
 * build the unselected, selected and wrong-input indicator bitmaps.
 */
package com.lansavik.module.lockcommon.view;

import android.graphics.Bitmap;

/**
 * 描述：滑开图案解锁时位置指示器
 */
public abstract class IndicatorStyle {
    protected int outerRadius;
    protected int innerRadius;
    protected int normalColor;
    protected int selectedColor;
    protected int wrongColor;

    /**
     * 获得未选中状态位置指示器图片
     */
    abstract Bitmap createDotBitmap();

    /**
     * 获得选中状态位置指示器图片
     */
    abstract Bitmap createSelectedBitmap();

    /**
     * 获得输入错误状态位置指示器
     */
    abstract Bitmap createWrongBitmap();
}

/*
 * Draws the same shapes with the same radii as DefaultIndicatorStyle, but with white normal and
 * selected colors. The wrong-input color stays as the superclass set it.
 */
package com.lansavik.module.lockcommon.view;

import android.content.Context;

import com.lansavik.module.lockcommon.R;

/**
 * 描述：滑开图案解锁时位置指示器
 */
public class WhiteIndicatorStyle extends DefaultIndicatorStyle {

    public WhiteIndicatorStyle(Context context) {
        super(context);
        normalColor = context.getResources().getColor(R.color.white);
        selectedColor = context.getResources().getColor(R.color.white);
    }

}

package com.lansavik.filepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Provides functionality for creating a square ImageView.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This forces the dimensions to be square by making the height
     * match the measured width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the view measure normally first, so the measured width respects the width spec and
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored and replaced with the width, so a 300x120 result becomes
        // 300x300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}

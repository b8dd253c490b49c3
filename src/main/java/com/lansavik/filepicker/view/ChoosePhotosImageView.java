/*
 * Image view that reports its measured width and height to an optional listener after each measure
 * pass. This lets a caller learn the view's real pixel size once layout has measured it.
 */
package com.lansavik.filepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChoosePhotosImageView extends ImageView {

    private OnMeasureListener measureListener;

    public ChoosePhotosImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoosePhotosImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnMeasureListener(OnMeasureListener measureListener){
        this.measureListener = measureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first, so getMeasuredWidth and getMeasuredHeight hold this
        // pass's values when they are reported.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener fires on every measure pass, so it can be called several times, with sizes
        // that change between passes.
        if(measureListener != null){
            measureListener.onMeasured(getMeasuredWidth(),getMeasuredHeight());
        }
    }

    public interface OnMeasureListener{
        void onMeasured(int width, int height);
    }

}

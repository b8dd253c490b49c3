/*
 * Grid view that swallows every ACTION_MOVE touch event, so it cannot be dragged to scroll.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的gridview
 */
public class NotMoveGridView extends GridView {
    public NotMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the move; down and up still pass through, so taps on items work.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}

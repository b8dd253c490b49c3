/*
 * A GridView that reports every ACTION_MOVE event as handled without passing it on, so moves never
 * reach scrolling or child views. All other events dispatch normally.
 */
package com.lansavik.module.lockcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不响应MOVE事件的GridView
 */
public class NotMoveGridView extends GridView {

    public NotMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (ev.getAction() == MotionEvent.ACTION_MOVE) || super.dispatchTouchEvent(ev);
    }
}

package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.widget.OverScroller;

/**
 * Runs the lock layout's settle animation: scrolls it back to its origin after a release that left
 * it scrolled.
 */
public class GestureHelper {
    private final LockLayout layout;
    private final OverScroller scroller;

    public GestureHelper(Context context, LockLayout layout) {
        this.layout = layout;
        this.scroller = new OverScroller(context);
    }

    /** Starts settling the layout back to 0,0. */
    public void settle() {
        scroller.startScroll(layout.getScrollX(), layout.getScrollY(), -layout.getScrollX(), -layout.getScrollY());
        ViewCompat.postInvalidateOnAnimation(layout);
    }

    /** One animation step; false when there is nothing to animate. */
    public boolean computeScroll() {
        if (scroller.computeScrollOffset()) {
            layout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(layout);
            return true;
        }
        return false;
    }
}

package com.lansavik.module.lockscreen.view;

import com.lansavik.module.lockscreen.bean.element.ITouchElement;

/**
 * After a swipe is let go: a dragged element goes back to its place (a new layout pass), a
 * scrolled layout settles back.
 */
public class TouchReleaseTask implements Runnable {
    private final LockLayout layout;
    private final ITouchElement element;

    public TouchReleaseTask(LockLayout layout, ITouchElement element) {
        this.layout = layout;
        this.element = element;
    }

    @Override
    public void run() {
        if (element.getTouchMode() == 1) {
            layout.resetScroll(true);
        } else {
            layout.requestLayout();
        }
    }
}

package com.lansavik.module.lockscreen.action;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.LockBackgroundBlur;

/**
 * Follows an upward swipe: the blurred background fades in with the swipe's progress (0..1).
 */
public class SwipeProgressAction {
    private final float progress;

    public SwipeProgressAction(float progress) {
        this.progress = progress;
    }

    public void perform() {
        LockScreenActivity activity = LockScreenActivity.getInstance();
        if (activity != null) {
            activity.setProgress(LockBackgroundBlur.class, progress);
        }
    }
}

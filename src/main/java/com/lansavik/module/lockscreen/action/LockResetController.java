package com.lansavik.module.lockscreen.action;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.LockBackgroundBlur;

/**
 * A swipe let go too early: the lock screen goes back to its resting state.
 */
public class LockResetController {
    private static final LockResetController INSTANCE = new LockResetController();

    public static LockResetController getInstance() {
        return INSTANCE;
    }

    public void reset() {
        LockController.getInstance().setTouchedElement(null);
        LockScreenActivity activity = LockScreenActivity.getInstance();
        if (activity != null) {
            activity.setProgress(LockBackgroundBlur.class, 0f);
            activity.getLockLayout().resetScroll(true);
        }
    }
}

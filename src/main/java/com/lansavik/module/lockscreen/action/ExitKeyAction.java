package com.lansavik.module.lockscreen.action;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;

/**
 * Back key on the lock screen: forgets what was to run after the unlock (a shortcut or a
 * notification); the screen stays locked.
 */
public class ExitKeyAction {
    public void perform() {
        LockScreenActivity activity = LockScreenActivity.getInstance();
        if (activity != null) {
            activity.setServiceListener(null);
            activity.setUnlockCallback(null);
        }
        LockResetController.getInstance().reset();
    }
}

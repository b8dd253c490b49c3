/*
 * Touch element for the unlock gesture. On attach to the lock-screen activity it clears the
 * activity's service listener and hands the activity's callback to the shared LockServiceManager.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.service.LockServiceListener;
import com.lansavik.module.lockscreen.service.LockServiceManager;

/**
 * 开锁方式
 */
public class UnlockMethod extends TouchElement {

    public UnlockMethod() {
    }

    public UnlockMethod(int x, int y) {
        super(x, y);
    }

    @Override
    public void attachTo(Object object) {
        // Any other object is ignored, and the superclass attachTo is not called in either case.
        if (object instanceof LockScreenActivity) {
            LockScreenActivity activity = (LockScreenActivity) object;
            // The listener is cleared before the callback is handed to the manager.
            activity.setServiceListener((LockServiceListener) null);
            LockServiceManager.getInstance().setCallback(((LockScreenActivity) object).getCallback());
        }
    }

}

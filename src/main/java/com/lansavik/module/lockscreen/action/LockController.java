package com.lansavik.module.lockscreen.action;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.LockBackgroundBlur;
import com.lansavik.module.lockscreen.service.LockServiceListener;

import java.lang.ref.WeakReference;

/**
 * Gets the lock screen ready for the password step: a shortcut that was swiped runs after the
 * unlock, the blurred background comes up and the tip goes.
 */
public class LockController {
    private static final LockController INSTANCE = new LockController();
    private WeakReference<IElement> touched;

    public static LockController getInstance() {
        return INSTANCE;
    }

    /** The element the last touch went down on (null clears it). */
    public void setTouchedElement(IElement element) {
        touched = element == null ? null : new WeakReference<IElement>(element);
    }

    public void unlock() {
        LockScreenActivity activity = LockScreenActivity.getInstance();
        if (activity == null) {
            return;
        }
        IElement element = touched != null ? touched.get() : null;
        if (element instanceof LockServiceListener && activity.isListenerRegistered((LockServiceListener) element)) {
            activity.setServiceListener((LockServiceListener) element);
        }
        touched = null;
        activity.setProgress(LockBackgroundBlur.class, 1f);
        TipController.getInstance().hide();
    }
}

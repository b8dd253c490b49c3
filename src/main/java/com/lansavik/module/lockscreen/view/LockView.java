package com.lansavik.module.lockscreen.view;

import android.view.View;

import com.lansavik.module.lockscreen.bean.element.IElement;

/**
 * A view on the lock screen that shows one element.
 */
public interface LockView {
    View getView();

    IElement getElement();

    LockLayout$LayoutParams getLockLayoutParams();

    void refresh();

    /** Loads the element's content again (a new image selected). */
    default void reload() {
        refresh();
    }
}

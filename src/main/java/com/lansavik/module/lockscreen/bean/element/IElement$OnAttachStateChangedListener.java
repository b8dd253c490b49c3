package com.lansavik.module.lockscreen.bean.element;

/**
 * Told when an element's view is attached to or detached from the window.
 */
public interface IElement$OnAttachStateChangedListener {
    void onAttachStateChanged(IElement element, boolean attached);
}

package com.lansavik.module.lockscreen.view;

/**
 * Told when the lock layout is laid out shorter than its tallest height so far.
 */
public interface OnLayoutHeightChangeListener {
    void onLayoutHeightChanged();
}

package com.lansavik.module.lockscreen.view;

/**
 * Told whether the notification panel has notifications to show.
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}

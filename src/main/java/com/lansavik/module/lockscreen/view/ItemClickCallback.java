package com.lansavik.module.lockscreen.view;

/**
 * A tap on a notification row opens that notification (after unlock).
 */
public class ItemClickCallback {
    private final LockNotification panel;

    public ItemClickCallback(LockNotification panel) {
        this.panel = panel;
    }

    public void onItemClick(int position) {
        panel.openNotification(position);
    }
}

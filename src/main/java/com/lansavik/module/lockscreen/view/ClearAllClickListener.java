package com.lansavik.module.lockscreen.view;

import android.view.View;

/**
 * The panel's clear-all button.
 */
public class ClearAllClickListener implements View.OnClickListener {
    private final LockNotification panel;

    public ClearAllClickListener(LockNotification panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.clearAll();
    }
}

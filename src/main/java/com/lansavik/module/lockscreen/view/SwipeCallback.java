package com.lansavik.module.lockscreen.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lansavik.module.lockscreen.notification.NotificationCenter;

/**
 * Swiping a notification row sideways dismisses that notification.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final LockNotification panel;

    public SwipeCallback(LockNotification panel) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.panel = panel;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        NotificationCenter.getInstance().remove(panel.adapter.getItem(viewHolder.getAdapterPosition()));
    }
}

/*
 * Callback for a long press on a list item, with position and holder.
 */
package com.lansavik.module.applock.wallpaper;

import android.support.v7.widget.RecyclerView;

/**
 * 列表长按
 */
public interface OnItemLongClickListener {
    public void onItemLongClick(int position,
                                RecyclerView.ViewHolder holder);
}

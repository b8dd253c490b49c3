/*
 * Callback for a tap on a list item, given its adapter position and holder.
 */
package com.lansavik.module.applock.wallpaper;

import android.support.v7.widget.RecyclerView;

/**
 * 列表点击
 */
public interface OnItemClickListener {

    public void onItemClick(int position,
                            RecyclerView.ViewHolder holder);
}

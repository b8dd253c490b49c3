/*
 * Callback for taps and long presses on a RecyclerView item, given its adapter position and view
 * holder.
 */
package com.lansavik.filepicker.listener;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener {

    void onItemClick(int position, RecyclerView.ViewHolder holder);

    void onItemLongClick(int position, RecyclerView.ViewHolder view);
}

package com.lansavik.baseui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.util.List;

/** A recycler adapter that keeps a checked state per position. */
public abstract class CheckableAdapter<T, VH extends BaseViewHolder> extends BaseRecyclerAdapter<T, VH> {

    private final SparseBooleanArray checked = new SparseBooleanArray();

    public CheckableAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public boolean isChecked(int position) {
        return checked.get(position);
    }

    public void setChecked(int position, boolean isChecked, boolean notify) {
        if (isChecked) {
            checked.put(position, true);
        } else {
            checked.delete(position);
        }
        if (notify) {
            notifyItemChanged(position);
        }
    }

    public void toggleChecked(int position, boolean notify) {
        setChecked(position, !isChecked(position), notify);
    }

    /** The checked positions in ascending order. */
    public int[] getCheckedPositions() {
        int[] positions = new int[checked.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = checked.keyAt(i);
        }
        return positions;
    }

    public int getCheckedCount() {
        return checked.size();
    }
}

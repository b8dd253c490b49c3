package com.lansavik.baseui.adapter;

import android.view.View;

/**
 * A click listener for list rows: the row's position is stored in the clicked view's tag
 * (setPosition/tagPosition) and handed to onItemClick.
 */
public abstract class OnItemClickListener implements View.OnClickListener {

    public static void setPosition(View view, int position) {
        view.setTag(com.lansavik.module.base.R.id.item_position, position);
    }

    public static void tagPosition(View view, int position) {
        setPosition(view, position);
    }

    @Override
    public void onClick(View v) {
        Object position = v.getTag(com.lansavik.module.base.R.id.item_position);
        if (position instanceof Integer) {
            onItemClick(v, (Integer) position);
        }
    }

    public abstract void onItemClick(View view, int position);
}

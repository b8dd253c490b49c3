package com.lansavik.umeng.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/** Counts the taps on a view, per view id, in the preferences file "click_stat". */
public class ClickStatListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        SharedPreferences prefs = v.getContext().getSharedPreferences("click_stat", Context.MODE_PRIVATE);
        String key = "click_" + v.getId();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}

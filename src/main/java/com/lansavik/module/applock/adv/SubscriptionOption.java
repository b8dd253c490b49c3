/*
 * Wraps an option view whose first child is used as the check mark and whose second child is the
 * price text, found by child index. The layout must keep that child order, or the casts fail.
 */
package com.lansavik.module.applock.adv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * simple holder for subscription option
 */
public class SubscriptionOption {

    View view;
    CheckedTextView check;
    TextView priceText;

    public SubscriptionOption(View v) {
        view = v;
        ViewGroup p = (ViewGroup) v;
        check = (CheckedTextView) p.getChildAt(0);
        priceText = (TextView) p.getChildAt(1);
    }

    public void setChecked(boolean isCheck) {
        check.setChecked(isCheck);
    }
}

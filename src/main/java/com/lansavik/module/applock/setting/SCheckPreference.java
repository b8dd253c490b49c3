/*
 * Restyles the stock checkbox preference row each time it is bound. It sets 16dp side padding,
 * hides the icon, and gives the title and summary fixed sizes and colors. A disabled row gets
 * greyed text and an off-switch drawable, and a 62dp right margin keeps the summary clear of the
 * checkbox.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.applock.R;

public class SCheckPreference extends CheckBoxPreference {
    /**
     * Kept from construction for dp conversion and color lookups during binding.
     */
    private Context context;

    public SCheckPreference(Context context) {
        super(context);
        this.context = context;
    }

    public SCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SCheckPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        int padding = ScreenUtils.dpToPx(context, 16.0F);
        view.setPadding(padding, 0, padding, 0);
        ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
        if (imageView.getVisibility() != View.GONE)
            view.findViewById(android.R.id.icon).setVisibility(View.GONE);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(context.getResources().getColor(R.color.black_title));
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        summaryView.setTextColor(context.getResources().getColor(R.color.black_54));
        CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        // Runs after the normal colors are set, so on a disabled row the grey color replaces them.
        if (!isEnabled()) {
            int color = getContext().getResources().getColor(R.color.unable_text);
            titleView.setTextColor(color);
            summaryView.setTextColor(color);
            checkBox.setButtonDrawable(R.drawable.lock_switch_off);
        }

        // The cast assumes the summary sits in a RelativeLayout in the row layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
        params.rightMargin = ScreenUtils.dpToPx(getContext(), 62.0F);
        summaryView.setLayoutParams(params);
    }
}

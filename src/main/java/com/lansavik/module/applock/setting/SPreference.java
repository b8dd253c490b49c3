/*
 * Restyles a preference row when it is bound and can mark its title with a red dot (a new
 * version). onBindView passes the row view to bindCustomView, which sets the padding, hides the
 * widget slot, sizes and colors the title and summary, and then draws or clears the dot. titleView
 * is cached from the latest bind so updateRedDot can act on it.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.applock.R;

public class SPreference extends Preference {
    private Context context;
    private TextView titleView;
    private boolean showRedDot;

    public SPreference(Context context) {
        super(context);
        this.context = context;
    }

    public SPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        bindCustomView(view);
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        showRedDot = hasNewVersion;
        updateRedDot();
    }

    public boolean hasNewVersion() {
        return showRedDot;
    }

    protected void bindCustomView(View view) {
        int padding = ScreenUtils.dpToPx(context, 16.0F);
        view.setPadding(padding, 0, padding, 0);
        // When the row has a widget slot it is hidden, and the left padding narrows from 16dp to 8dp.
        View widgetView = view.findViewById(android.R.id.widget_frame);
        if (widgetView != null) {
            widgetView.setVisibility(View.GONE);
            view.setPadding(ScreenUtils.dpToPx(context, 8.0F), 0, padding, 0);
        }
        titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(context.getResources().getColor(R.color.black_title));
        // Called after titleView is assigned, so the dot matches showRedDot on every bind.
        updateRedDot();
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        summaryView.setTextColor(context.getResources().getColor(R.color.black_54));
    }

    /**
     * Does nothing before the first bind, because titleView is still null then.
     */
    private void updateRedDot() {
        if (titleView != null) {
            if (showRedDot) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.shape_red_dot);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}

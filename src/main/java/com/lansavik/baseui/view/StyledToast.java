/*
 * Builds toasts whose view is a centred white TextView on a translucent black background, with
 * sizes given in dp and turned into pixels through the display density.
 */
package com.lansavik.baseui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * @hide
 */
public class StyledToast extends Toast{


    public StyledToast(Context context) {
        super(context);
    }

    /**
     * Color: 0x70000000 background
     * Size(dip): 5  padding,  minHeight: 40, textSize: 14,
     */
    public static StyledToast createStyledToast(Context packageContext, CharSequence text, int duration){

        final float density = packageContext.getResources().getDisplayMetrics()
                .density;

        StyledToast toast = new StyledToast(packageContext);
        TextView textView = new TextView(packageContext);
        textView.setText(text);
        // The single-argument setTextSize takes scaled pixels, so this is 14 sp.
        textView.setTextSize( 14 );
        textView.setTextColor(0xffffffff);
        textView.setBackgroundColor(0x70000000);
        textView.setMinHeight((int) (40 * density));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (5 * density);
        // Horizontal padding is twice the vertical: at density 2 that is 10 px top and bottom and
        // 20 px left and right.
        textView.setPadding(padding<<1, padding, padding<<1, padding);

        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }

    public static StyledToast createStyledToastFromResource(Context packageContext, int textResId, int duration){
        // Resolves the string resource, then builds the toast the same way as createStyledToast.
        return createStyledToast(packageContext, packageContext.getResources().getText(textResId), duration);
    }


}

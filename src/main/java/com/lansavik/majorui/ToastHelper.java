/*
 * Shows a StyledToast with the given text in the given context.
 */
package com.lansavik.majorui;

import android.content.Context;

import com.lansavik.baseui.view.StyledToast;

public class ToastHelper {

    public static void showToast(Context context, String text) {
        StyledToast.createStyledToast(context, text, 0).show();
    }
}

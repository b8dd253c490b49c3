/*
 * Builds full-width dialogs in the app's GlobalFullDialog style and reads the theme's primary
 * color.
 */
package com.lansavik.general.helper;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lansavik.majorui.R;

public class DialogUtil {

    public static Dialog createDialog(Context context, View dialogView) {
        Dialog dialog = new Dialog(context, R.style.GlobalFullDialog);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.normal_dialog_padding);
        // The decor view gets horizontal padding from normal_dialog_padding and the window is set
        // to MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen minus that
        // padding on each side and is as tall as its content.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    public static int getPrimaryColor(Context context) {
        int primaryColor = 0;
        try {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // colorPrimary must resolve to a color resource id; any failure to resolve or look it
            // up leaves the result at 0, which is transparent black.
            primaryColor = typedValue.resourceId;
            primaryColor = context.getResources().getColor(primaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return primaryColor;
    }
}

package com.lansavik.module.applock.setting;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages; a new one replaces the one still showing.
 */
public class ToastUtils {

    private static Toast current;

    public static Toast make(Context context, String text, int durationMs) {
        cancel();
        current = Toast.makeText(context.getApplicationContext(), text,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return current;
    }

    public static void show(Context context, String text) {
        make(context, text, 2000).show();
    }

    public static void show(Context context, String text, int durationMs) {
        make(context, text, durationMs).show();
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    public static void dismiss() {
        cancel();
    }
}

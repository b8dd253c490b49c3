package com.lansavik.module.applock.setting;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

    /** Told when OverlayHandler has removed the overlay's view. */
    public interface Callback {
        void onDismissed(View view);
    }

    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final int duration;
    private final Callback callback;

    /** An overlay toast that OverlayHandler shows in a window for durationMs, one at a time. */
    public ToastUtils(Context context, View view, int durationMs, Callback callback) {
        this.view = view;
        this.duration = durationMs;
        this.callback = callback;
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        this.layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public View getView() {
        return view;
    }

    public int getDuration() {
        return duration;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /** Whether the view is attached to a window now. */
    public boolean isAdded() {
        return view.getParent() != null;
    }

    public Callback getCallback() {
        return callback;
    }
}

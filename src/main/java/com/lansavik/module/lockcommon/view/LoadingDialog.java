/*
 * Wraps a Dialog that has a transparent window background and an inflated progress layout with a
 * settable title. show and dismiss both cast the context to Activity, so the context must be an
 * Activity. They also skip the call when that Activity is finishing or destroyed. Cancelling the
 * dialog is forwarded to an optional callback.
 */
package com.lansavik.module.lockcommon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.lansavik.module.lockcommon.R;

/**
 * 描述：通用加载进度提示窗口
 */
public class LoadingDialog {

    private OnCancelCallback cancelCallback;
    private Context context;
    private Dialog dialog;
    private TextView titleView;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.CommonProgressDialogStyle);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        View contentView = View.inflate(this.context, R.layout.dialog_progress, null);
        titleView = (TextView) contentView.findViewById(R.id.title_text_view);
        dialog.setContentView(contentView);
        // This fires only when the dialog is cancelled, for example by the back key while
        // cancelable. It does not fire when dismiss() is called.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel2();
                }
            }
        });
    }

    /**
     * Passing false also stops the back key from cancelling the dialog, so the cancel callback is
     * not reached that way.
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public void show() {
        // Showing a dialog for a finishing Activity would attach a window that is about to go
        // away, so the call is skipped.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Activity.isDestroyed only exists from API 17, so older versions rely on the isShowing check
     * alone.
     */
    public void dismiss() {
        // Dismissed whenever it is showing, including while the Activity is finishing, so its
        // window is released before the Activity is destroyed; once destroyed the window is gone.
        if (dialog.isShowing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }

    public interface OnCancelCallback {
        /**
         * When cancel this dialog box.
         */
        void onCancel2();
    }
}

/*
 * Builds a full-width dialog from a layout holding a title, an icon, a subtitle, a summary, a
 * message, a rate image and up to two buttons. The Builder records optional texts and flags.
 * create inflates layout_dialog_x unless a custom view was supplied, shows only the parts that
 * were set, wires the buttons to the caller's listeners and sizes the window. Parts other than the
 * buttons keep their layout visibility when unset.
 */
package com.lansavik.module.lockcommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.lockcommon.R;

/**
 * 锁屏对话框
 */

public class LockDialog extends Dialog {

    public LockDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Collects the dialog's contents; no view is touched until create runs, so the setters can be
     * called in any order.
     */
    public static class Builder {

        private Context context;
        private String title, subTitle, summary, positiveText, negativeText;
        private String message;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * -1 means no icon; create shows the icon only for a positive value.
         */
        private int iconRes = -1;
        /**
         * Flags that can only be switched on; they reveal logo_layout and the rate image.
         */
        private boolean showLogo, showRate;
        /**
         * When null, create inflates layout_dialog_x and stores it here, so a later create call
         * reuses that same view.
         */
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageRes) {
            // The cast needs a plain string resource, because getText returns a CharSequence that
            // is not a String for resources with markup.
            this.message = (String) this.context.getText(messageRes);
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.title = (String) context.getText(titleRes);
            return this;
        }

        /**
         * 可使用 layout_dialog_x 作自定义视图的根布局来得到和统一样式。
         * 
         * @see R.layout#layout_dialog_x
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setShowLogo() {
            this.showLogo = true;
            return this;
        }

        public Builder setShowRate() {
            this.showRate = true;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setSubTitle(int resId) {
            this.subTitle = (String) this.context.getText(resId);
            return this;
        }

        public Builder setSummary(String summary) {
            // Html.fromHtml drops the markup and keeps only the text; for example, <b>Hi</b>
            // becomes Hi.
            this.summary = Html.fromHtml(summary).toString();
            return this;
        }

        /**
         * Setting a button is what makes it visible; create hides any button that was never set.
         */
        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public LockDialog create() {

            // A supplied custom view must contain the ids looked up below. dialog_ok and
            // dialog_cancel are always looked up, and a missing one causes a NullPointerException.
            if (customView == null) {
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customView = inflater.inflate(R.layout.layout_dialog_x, null);
            }

            // The dialog is created before the buttons are wired, so the click handlers can pass
            // it to the listeners.
            final LockDialog dialog = new LockDialog(context, R.style.GlobalFullDialog);
            dialog.addContentView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // With the logo shown, contentPanel gets bg_corner_bottom_white; otherwise it gets
            // bg_corner_dialog. Only the non-logo path checks that contentPanel exists.
            if (showLogo) {
                customView.findViewById(R.id.logo_layout).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.contentPanel).setBackgroundResource(
                        R.drawable.bg_corner_bottom_white);
            } else {
                View contentPanel = customView.findViewById(R.id.contentPanel);
                if (contentPanel != null) {
                    contentPanel.setBackgroundResource(R.drawable.bg_corner_dialog);
                }
            }

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = (TextView)customView.findViewById(R.id.title);
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            // Looked up even when unused; it is shown whenever an icon, a subtitle or a summary is
            // set.
            RelativeLayout subLayout = (RelativeLayout)customView.findViewById(R.id.sub_layout);
            if (iconRes > 0) {
                ImageView iconView = (ImageView)customView.findViewById(R.id.icon);
                iconView.setBackgroundResource(iconRes);
                iconView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(subTitle)) {
                TextView subTitleView = (TextView)customView.findViewById(R.id.sub_title);
                subTitleView.setText(subTitle);
                subTitleView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(summary)) {
                TextView summaryView = (TextView)customView.findViewById(R.id.summary);
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.VISIBLE);
                // A summary alone in sub_layout loses its top margin. The cast requires
                // sub_layout's parent to be a LinearLayout.
                if (TextUtils.isEmpty(subTitle) && iconRes < 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    subLayout.setLayoutParams(params);
                }
            }

            if (!TextUtils.isEmpty(message)) {

                TextView messageView = (TextView)customView.findViewById(R.id.message);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }

            if (showRate) {
                ImageView rate = (ImageView)customView.findViewById(R.id.rate);
                rate.setVisibility(View.VISIBLE);
            }

            // A button with text is shown; without text, both the button and padding_view are
            // hidden.
            if (positiveText != null) {
                ((Button)customView.findViewById(R.id.dialog_ok)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button)customView.findViewById(R.id.dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only forwards the click with BUTTON_POSITIVE and does not
                                    // dismiss the dialog, so the listener must dismiss it if that
                                    // is wanted.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // padding_view is hidden when either button is absent, not only when both are.
                customView.findViewById(R.id.dialog_ok).setVisibility(View.GONE);
                customView.findViewById(R.id.padding_view).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button)customView.findViewById(R.id.dialog_cancel)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button)customView.findViewById(R.id.dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Forwards the click with BUTTON_NEGATIVE; as with the
                                    // positive button, dismissing is left to the listener.
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                customView.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
                customView.findViewById(R.id.padding_view).setVisibility(View.GONE);
            }

            Window window = dialog.getWindow();
            // 16dp of horizontal decor padding plus a match-parent width keeps the dialog that far
            // from each side of the window, while the height wraps the content.
            int padding = ScreenUtils.dpToPx(context, 16.0F);
            window.getDecorView().setPadding(padding, 0, padding, 0);
            WindowManager.LayoutParams windowManager = window.getAttributes();
            windowManager.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowManager);

            return dialog;
        }
    }
}

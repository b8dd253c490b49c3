/*
 * Dialog built from string resources through a nested builder. The setters copy resource text and
 * click listeners into the builder. create() reads those fields once and wires them into an
 * inflated layout with title, message, positive and negative button views. Call every setter
 * before create(), because later changes do not reach an already built dialog.
 */
package com.lansavik.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lansavik.filepicker.R;

/**
 * The dialog itself only adds a themed constructor; all content and listener wiring happens in the
 * builder.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private View contentView;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(int messageId) {
            // getText returns a CharSequence, so the String cast holds only for resources without
            // styling markup. Styled text comes back as a Spanned object.
            message = (String) context.getText(messageId);
            return this;
        }

        public MessageDialogBuilder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        public MessageDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public MessageDialog create() {
            // CustomDialog is used only when a content view already exists. The inflate branch
            // below switches to GlobalFullDialog.
            int theme = R.style.CustomDialog;
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.activity_dialog, null);
                theme = R.style.GlobalFullDialog;
            }
            final MessageDialog dialog = new MessageDialog(context, theme);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // The contentPanel lookup is null-checked, so a layout without that id still works.
            // When the panel exists, it gets the rounded background.
            View view = contentView.findViewById(R.id.contentPanel);
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_corner_dialog);
            }
            // The title and message views are filled and made visible only for non-empty text.
            // Otherwise their visibility from the layout is left as it is.
            if (!TextUtils.isEmpty(title)) {
                TextView tv = ((TextView) contentView.findViewById(R.id.title));
                tv.setText(title);
                tv.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView tv = ((TextView) contentView.findViewById(R.id.message));
                tv.setText(message);
                tv.setVisibility(View.VISIBLE);
            }
            // The button test is for null, not emptiness, so any text set through
            // setPositiveButton shows the button. A null listener leaves a visible button whose
            // click does nothing here.
            if (positiveText != null) {
                ((Button) contentView.findViewById(R.id.dialog_ok)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) contentView.findViewById(R.id.dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives this dialog and BUTTON_POSITIVE.
                                    // Nothing in this click path dismisses the dialog, so the
                                    // listener must call dismiss if the dialog should close.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE rather than INVISIBLE, so the layout gives the freed space to the other
                // button.
                contentView.findViewById(R.id.dialog_ok).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) contentView.findViewById(R.id.dialog_cancel)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) contentView.findViewById(R.id.dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives BUTTON_NEGATIVE. As with the positive
                                    // button, the dialog stays open unless the listener dismisses
                                    // it.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });

                }
            } else {
                contentView.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            }
            dialog.setContentView(contentView);
            return dialog;
        }
    }

}

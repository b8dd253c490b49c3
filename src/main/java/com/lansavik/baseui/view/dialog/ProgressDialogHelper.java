/*
 * Shows a progress dialog built on CustomDialog.Builder, using a horizontal or circular layout
 * chosen by style. Setters called before the dialog exists store their values in fields.
 * createDialog, run lazily from show() through ensureDialog, inflates the layout, finds the bar
 * and text views, and replays the stored values onto the bar. After that, the same setters act on
 * the bar directly, and in horizontal style each change posts to progressHandler, which redraws
 * the bold percentage text.
 */
package com.lansavik.baseui.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansavik.module.base.R;

import java.text.NumberFormat;

public class ProgressDialogHelper {

    private Context context;
    private CustomDialog dialog;
    private ProgressBar progressBar;

    /**
     * Compared with ProgressDialog.STYLE_HORIZONTAL. Any other value selects the circular layout
     * and turns off percentage updates.
     */
    private int style = 0;
    private NumberFormat percentFormat;

    private String progressFormat;
    private TextView percentView;
    private TextView messageView;

    private int max;
    /**
     * Pending values kept until createDialog replays them. Only values above zero are replayed.
     */
    private int progress;

    private boolean indeterminate;
    private Drawable indeterminateDrawable;

    private Handler progressHandler;

    private String title;
    private CharSequence messageText;
    private boolean cancelable;
    private DialogInterface.OnCancelListener cancelListener;
    private int secondaryProgress;
    /**
     * Increments accumulate while no bar exists, so two calls of 5 are replayed as one increment
     * of 10.
     */
    private int progressIncrement;
    private int secondaryIncrement;
    private Drawable progressDrawable;

    private String positiveText;
    private String neutralText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Only stores settings. No view or dialog exists until show() or ensureDialog() runs.
     */
    public ProgressDialogHelper(Context context, int style, String title,
                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.context = context;
        this.style = style;
        this.title = title;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    private CustomDialog createDialog(Context context, String title, CharSequence message,
                                    boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Get the builder
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        // The no-argument Handler binds to the calling thread's looper, so the first show() must
        // run on a looper thread. Percentage updates are then handled on that thread.
        progressHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Update the percentage text
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                // The fraction is progress divided by max, and the percent format multiplies by
                // 100 with no fraction digits. For example, 37 of 120 is about 0.308 and shows as
                // 31%.
                double percent = (double) progress / (double) max;
                SpannableString tmp = new SpannableString(percentFormat.format(percent));
                tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                percentView.setText(tmp);
            }
        };

        View view;
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            view = inflater.inflate(R.layout.cad__custom_progress_hori, null);
        } else {
            view = inflater.inflate(R.layout.cad__custom_progress_cycle, null);
        }

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        progressFormat = "%d/%d";

        percentView = (TextView) view.findViewById(android.R.id.text1);
        messageView = (TextView) view.findViewById(android.R.id.message);

        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);

        // The progress layout is passed as the builder's custom view, so the builder hides its own
        // message area and this helper's messageView carries the message.
        builder.setView(view);

        // Set the title
        builder.setTitle(title);

        // Cancelable ?
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(cancelListener);

        applyButtons(builder);

        // progressBar was assigned above, so setters that check it now write straight to the bar
        // instead of re-storing the values.
        if (max > 0) {
            setMax(max);
        }

        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (progressIncrement > 0) {
            incrementProgressBy(progressIncrement);
        }
        if (secondaryIncrement > 0) {
            incrementSecondaryProgressBy(secondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }

        // Set the message

        if (messageText != null) {
            setMessage(messageText);
        }

        // Is it an indeterminate progress dialog ?
        setIndeterminate(this.indeterminate);
        // Forces one percentage refresh so the text matches the bar before the dialog appears.
        notifyProgressChanged();

        // create() only builds the dialog; show() displays it.
        dialog = builder.create();

        return dialog;
    }

    /**
     * Buttons with empty text are skipped, and the builder hides buttons without text.
     */
    private void applyButtons(CustomDialog.Builder builder) {

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
    }

    /**
     * Before the bar exists, the drawable is only kept, and createDialog applies it.
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * Sets the message to be displayed in the dialog.
     * @param message The message to be displayed in the dialog.
     */
    public void setMessage(CharSequence message) {

        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                messageView.setText(message);
            } else {
                messageView.setText(message);
            }
        } else {
            messageText = message;
        }
    }

    /**
     * Writes to the bar once it exists. Before that, the value waits in progress.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            notifyProgressChanged();
        } else {
            progress = value;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyProgressChanged();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Sets the maximum allowed progress value.
     * @param max the maximum value
     * @see ProgressBar#setMax(int)
     * @see ProgressBar#getMax()
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyProgressChanged();
        } else {
            this.max = max;
        }
    }

    /**
     * Increments the progress bar by the specified amount.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            notifyProgressChanged();
        } else {
            progressIncrement += diff;
        }
    }

    /**
     * Requires the dialog to exist, so call it after show() or ensureDialog().
     */
    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * Increments the secondary progress by the specified amount.
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            notifyProgressChanged();
        } else {
            secondaryIncrement += diff;
        }
    }

    /**
     * Builds the dialog on the first call only; later calls keep the same instance.
     */
    public void ensureDialog() {

        if (dialog == null) {
            dialog = createDialog(context, title, messageText, false, cancelable, cancelListener);
        }
    }

    public void show() {

        ensureDialog();
        dialog.show();
    }

    public void dismiss() {

        // Dismisses only when the dialog, its window and an attached bar (one with a non-null
        // window token) all exist.
        if (dialog != null && getWindow() != null && progressBar.getWindowToken() != null) {
            dialog.dismiss();
        }
    }

    private void notifyProgressChanged() {
        // Only the horizontal layout has a percentage view. The redraw runs on progressHandler's
        // thread, not the caller's.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            progressHandler.sendEmptyMessage(0);
        }
    }
}

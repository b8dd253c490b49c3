package z.hol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * A clickable CheckedTextView, which supports classic checked change on click action.
 *
 */
public class ClickableCheckedTextView extends CheckedTextView {

    private OnCheckedChangeListener checkedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ClickableCheckedTextView view, boolean action);
    }

    public ClickableCheckedTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Toggling happens before the listener call, so the listener sees the new state.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(ClickableCheckedTextView.this, isChecked());
                }
            }
        });
    }

    /**
     * Passes the theme's checkedTextViewStyle as defStyle so the default styling applies and the
     * click listener set up in the three-argument constructor is always installed.
     */
    public ClickableCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
}

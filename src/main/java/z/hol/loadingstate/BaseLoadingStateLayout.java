package z.hol.loadingstate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds the state views from the LoadingState attributes (or the ls__inc_* layouts) and takes its
 * data view from {@link #createDataView}.
 */
public abstract class BaseLoadingStateLayout<T extends View> extends LoadingStateLayout<T> {

    private boolean autoShowEmpty = true;

    public BaseLoadingStateLayout(Context context) {
        this(context, null);
    }

    public BaseLoadingStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.loadingStateStyle);
    }

    @SuppressWarnings("unchecked")
    public BaseLoadingStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Before the state views are added: subclasses look at the children already present.
        T data = (T) createDataView(inflater, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingState, defStyle, 0);
        try {
            Drawable background = a.getDrawable(R.styleable.LoadingState_lsStateBackground);
            ColorStateList textColor = a.getColorStateList(R.styleable.LoadingState_lsStateTextColor);
            float textSize = a.getDimension(R.styleable.LoadingState_lsStateTextSize, 0);
            View loading = inflater.inflate(a.getResourceId(R.styleable.LoadingState_lsLoadingView, R.layout.ls__inc_loading), this, false);
            View empty = inflater.inflate(a.getResourceId(R.styleable.LoadingState_lsEmptyView, R.layout.ls__inc_empty), this, false);
            View error = inflater.inflate(a.getResourceId(R.styleable.LoadingState_lsErrorView, R.layout.ls__inc_error), this, false);
            for (View v : new View[]{loading, empty, error}) {
                if (background != null && background.getConstantState() != null) {
                    v.setBackground(background.getConstantState().newDrawable());
                }
                TextView text = (TextView) v.findViewById(android.R.id.text1);
                if (text != null && textColor != null) {
                    text.setTextColor(textColor);
                }
                if (text != null && textSize > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
            setText(empty, a.getText(R.styleable.LoadingState_EmptyText));
            setText(error, a.getText(R.styleable.LoadingState_ErrorText));
            setIcon(empty, a.getDrawable(R.styleable.LoadingState_EmptyIcon));
            setIcon(error, a.getDrawable(R.styleable.LoadingState_ErrorIcon));
            setLoadingView(loading);
            setEmptyView(empty);
            setErrorView(error);
        } finally {
            a.recycle();
        }
        if (data != null) {
            setDataView(data);
        }
    }

    /** Returns the view that holds the data, or null when there is none yet. */
    protected abstract View createDataView(LayoutInflater inflater, AttributeSet set);

    private static void setText(View stateView, CharSequence text) {
        if (stateView == null || text == null) return;
        View t = stateView.findViewById(android.R.id.text1);
        if (t instanceof TextView) {
            ((TextView) t).setText(text);
        }
    }

    private static void setIcon(View stateView, Drawable icon) {
        if (stateView == null || icon == null) return;
        View i = stateView.findViewById(android.R.id.icon);
        if (i instanceof ImageView) {
            ((ImageView) i).setImageDrawable(icon);
        }
    }

    public void setEmptyText(CharSequence text) {
        setText(getEmptyView(), text);
    }

    public void setErrorText(CharSequence text) {
        setText(getErrorView(), text);
    }

    public void setLoadingText(CharSequence text) {
        setText(getLoadingView(), text);
    }

    public boolean isAutoShowEmpty() {
        return autoShowEmpty;
    }

    /** Whether an empty adapter switches the layout to the empty state by itself. */
    public void setAutoShowEmpty(boolean autoShowEmpty) {
        this.autoShowEmpty = autoShowEmpty;
    }
}

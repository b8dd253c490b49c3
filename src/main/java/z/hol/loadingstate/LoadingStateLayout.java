package z.hol.loadingstate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A layout that holds a data view and three state views (loading, empty, error) and shows one of
 * them at a time. A tap on the error view asks for an error reload, a tap on the empty view for an
 * empty reload.
 */
public abstract class LoadingStateLayout<T extends View> extends RelativeLayout {

    /** Literal ids of the state views (subclasses skip them when they pick their data view). */
    public static final int ID_LOADING = 8329609;
    public static final int ID_EMPTY = 8329616;
    public static final int ID_ERROR = 8329617;
    public static final int ID_DATA = 8329618;

    public enum State { NORMAL, LOADING, EMPTY, ERROR }

    public interface OnStateChangeListener {
        void onStateChanged(LoadingStateLayout<?> layout, State state);
    }

    /** The name LoadingView uses for the same callback. */
    public interface StateListener extends OnStateChangeListener {
    }

    public interface ReloadingListener {
        void onErrorReload();

        void onEmptyReload();
    }

    /** Error reload and empty action under their other names. */
    public interface OnReloadListener {
        void onReload();

        void onEmptyAction();
    }

    public interface ViewCreator {
        View createView(Context context);
    }

    private T dataView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private State state = State.NORMAL;
    private OnStateChangeListener stateListener;
    private ReloadingListener reloadingListener;

    public LoadingStateLayout(Context context) {
        super(context);
    }

    public LoadingStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getDataView() {
        return dataView;
    }

    public void setDataView(T view) {
        if (dataView != null && dataView != view) {
            removeView(dataView);
        }
        dataView = view;
        if (view != null) {
            if (view.getParent() != this) {
                addView(view, 0, fill(view));
            }
            view.setVisibility(state == State.NORMAL ? VISIBLE : INVISIBLE);
        }
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view, ID_LOADING, State.LOADING);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view, ID_EMPTY, State.EMPTY);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadingListener != null) {
                        reloadingListener.onEmptyReload();
                    }
                }
            });
        }
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View view) {
        errorView = replace(errorView, view, ID_ERROR, State.ERROR);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadingListener != null) {
                        reloadingListener.onErrorReload();
                    }
                }
            });
        }
    }

    private View replace(View old, View view, int id, State shownIn) {
        if (old != null && old != view) {
            removeView(old);
        }
        if (view != null) {
            view.setId(id);
            if (view.getParent() != this) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, fill(view));
            }
            view.setVisibility(state == shownIn ? VISIBLE : GONE);
        }
        return view;
    }

    private static LayoutParams fill(View view) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old != null) {
            lp.width = old.width;
            lp.height = old.height;
        }
        lp.addRule(CENTER_IN_PARENT);
        return lp;
    }

    public void setReloadingListener(ReloadingListener listener) {
        reloadingListener = listener;
    }

    public void setReloadingListener(final OnReloadListener listener) {
        setReloadingListener(listener == null ? null : new ReloadingListener() {
            @Override
            public void onErrorReload() {
                listener.onReload();
            }

            @Override
            public void onEmptyReload() {
                listener.onEmptyAction();
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    public State getState() {
        return state;
    }

    protected void setState(State newState) {
        state = newState;
        if (dataView != null) {
            dataView.setVisibility(newState == State.NORMAL ? VISIBLE : INVISIBLE);
        }
        show(loadingView, newState == State.LOADING);
        show(emptyView, newState == State.EMPTY);
        show(errorView, newState == State.ERROR);
        if (stateListener != null) {
            stateListener.onStateChanged(this, newState);
        }
    }

    private static void show(View v, boolean shown) {
        if (v != null) {
            v.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public void startLoading() {
        setState(State.LOADING);
    }

    /** Ends any state and shows the data view. */
    public void stopLoading() {
        setState(State.NORMAL);
    }

    public void error() {
        setState(State.ERROR);
    }

    public void hideError() {
        if (state == State.ERROR) {
            setState(State.NORMAL);
        }
    }

    public void empty() {
        setState(State.EMPTY);
    }

    public void hideEmpty() {
        if (state == State.EMPTY) {
            setState(State.NORMAL);
        }
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public boolean isEmpty() {
        return state == State.EMPTY;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    // The other names callers use for the same transitions.
    public void showLoading() { startLoading(); }
    public void hideLoading() { stopLoading(); }
    public void showContent() { stopLoading(); }
    public void showData() { stopLoading(); }
    public void showError() { error(); }
    public void showNetworkError() { error(); }
    public void showEmpty() { empty(); }
    public boolean isNetworkError() { return isError(); }
    // Shrunk names still used by some callers.
    public void b() { startLoading(); }
    public void c() { stopLoading(); }
    public void d() { error(); }
    public void e() { empty(); }
    public void f() { hideEmpty(); }
}

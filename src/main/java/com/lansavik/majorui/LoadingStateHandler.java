/*
 * Reacts to a LoadingStateLayout's state changes and reload requests. On the EMPTY state it shows
 * or hides the empty tip depending on emptyActionEnabled, and switches the layout to its error
 * state when no network is available. Every state is then passed to the delegate, if one is set.
 * An error reload opens the system network settings, and an empty reload runs a default action,
 * which does nothing, unless the EmptyCallback intercepts it.
 */
package com.lansavik.majorui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.general.helper.NetworkUtils;

import z.hol.loadingstate.LoadingStateLayout;

public class LoadingStateHandler implements LoadingStateLayout.OnStateChangeListener, LoadingStateLayout.ReloadingListener {

    private LoadingStateLayout.OnStateChangeListener delegate;
    private EmptyCallback emptyCallback;

    private TextView tipView;
    private ImageView iconView;

    private Activity activity;
    private boolean retryOnEmpty = true;
    private boolean emptyActionEnabled = true;

    /**
     * The activity is used for network checks and for opening settings; the views are looked up in
     * parent.
     */
    public LoadingStateHandler(Activity activity, View parent) {
        tipView = (TextView) parent.findViewById(R.id.empty_tip);
        this.activity = activity;
        iconView = (ImageView) parent.findViewById(R.id.empty_icon);
    }

    public void setEmptyCallback(EmptyCallback emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    public void setEmptyActionEnabled(boolean emptyActionEnabled) {
        this.emptyActionEnabled = emptyActionEnabled;
    }

    public void showEmptyTip() {
        tipView.setVisibility(View.VISIBLE);
        if (emptyCallback != null) {
            emptyCallback.onEmptyShow(tipView);
        }
    }

    private void onEmptyDefault() {
        // do nothing
    }

    /**
     * The view is set to GONE before the callback runs, so the callback may make it visible again;
     * showEmptyTip makes it visible before its own callback runs.
     */
    public void hideEmptyTip() {
        tipView.setVisibility(View.GONE);
        if (emptyCallback != null) {
            emptyCallback.onEmptyHide(tipView);
        }
    }

    @Override
    public void onStateChanged(LoadingStateLayout<?> loadingStateLayout, LoadingStateLayout.State state) {
        if (state == LoadingStateLayout.State.EMPTY) {
            if (emptyActionEnabled) {
                showEmptyTip();
            } else {
                hideEmptyTip();
            }
            // On EMPTY with no network, calls error() on the layout; this happens whether or not the
            // empty action is enabled.
            if (retryOnEmpty && !NetworkUtils.isNetworkAvailable(activity)) {
                loadingStateLayout.error();
            }
        }
        // Runs after the EMPTY handling, so a delegate sees the tip and any error() call already
        // applied.
        if (delegate != null) {
            delegate.onStateChanged(loadingStateLayout, state);
        }
    }

    @Override
    public void onErrorReload() {
        NetworkUtils.openNetworkSettings(activity);
    }

    @Override
    public void onEmptyReload() {
        // Short-circuits: when disabled, everything is skipped, including the callback; a true
        // from onEmptyIntercept means the reload is handled and the default is skipped.
        if (emptyActionEnabled &&
                (emptyCallback == null || !emptyCallback.onEmptyIntercept(tipView))) {
            onEmptyDefault();
        }
    }

    /**
     * Hooks for the empty tip; onEmptyIntercept returns true to take over the empty reload.
     */
    public interface EmptyCallback {

        void onEmptyShow(TextView tipView);

        void onEmptyHide(TextView tipView);

        boolean onEmptyIntercept(TextView tipView);
    }
}

/*
 * Base fragment that inflates its layout once and keeps the root view for later view recreation.
 * onCreateView either inflates getLayoutId or detaches the cached view from its old parent. The
 * viewCreated flag it sets lets onViewCreated and onActivityCreated run onLoadData and
 * onActivityReady only after a fresh inflation, while onViewReady and onPreInit run every time.
 * Hidden-state changes map to onShow and onHide, and the helpers look up views against the cached
 * root and show toasts through the host activity.
 */
package com.lansavik.baseui.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.LinkedList;

public abstract class BaseFragment extends Fragment {

    private View rootView;
    private LinkedList<Fragment> childFragments;
    private boolean lazyLoad = true;
    private boolean viewCreated = false;

    protected abstract int getLayoutId();

    /** false: onLazyLoad is not called (the fragment loads by itself). */
    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view: it must be removed from its previous parent, since a view that
        // already has a parent cannot be added to another container.
        if (rootView != null) {
            viewCreated = false;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            int layoutId = getLayoutId();
            // A layout id of 0 or less leaves rootView null, so the fragment returns no view and
            // the next call tries to inflate again.
            if (layoutId > 0) {
                rootView = inflater.inflate(layoutId, container, false);
            }
            viewCreated = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
        if (viewCreated) {
            onLoadData();
        }
    }

    protected void onViewReady() {
    }

    protected abstract void onLoadData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the child list on destroy.
        if (childFragments != null) {
            childFragments.clear();
            childFragments = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPreInit(savedInstanceState);
        // Skipped when the view came from the cache, so one-time setup is not repeated.
        if (viewCreated) {
            onActivityReady(savedInstanceState);
        }
    }

    protected void onPreInit(@Nullable Bundle savedInstanceState) {
    }

    public Context getHostContext() {
        return getActivity();
    }

    public void onActivityReady(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called on show and hide transactions, not on ordinary lifecycle pauses.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public View findView(@IdRes int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public <T extends View> T findViewTyped(@IdRes int id) {
        // Unchecked cast; a wrong type fails with ClassCastException where the result is assigned.
        return (T) (rootView == null ? null : rootView.findViewById(id));
    }

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed while keyBlocked is false and passed on when it is true; other
            // keys are never consumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return !keyBlocked;
            }
            return false;
        }
    };

    private boolean keyBlocked = false;

    public void closeActivity() {
        // getActivity returns null once the fragment is detached, so these helpers do nothing in
        // that state.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void showToast(final String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(@StringRes final int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }
}

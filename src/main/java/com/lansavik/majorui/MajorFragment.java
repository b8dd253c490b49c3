/*
 * Base fragment that mirrors MajorActivity for fragments. It emits RxLifecycle FragmentEvents,
 * reports MobclickAgent page start and end on resume and pause when getPageName is non-null, and
 * gives access to the host's title bar controller and action bar. It also runs one-shot lazy
 * loading: onPreInit records isLazyLoad(), and setUserVisibleHint and onActivityCreated together
 * call onLazyLoad once, after the fragment has first been made visible.
 */
package com.lansavik.majorui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lansavik.baseui.app.async.http.BaseLineResultFragment;
import com.lansavik.baseui.view.BottomSlideController;
import com.lansavik.general.base.http.line.HttpResult;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public abstract class MajorFragment extends BaseLineResultFragment {

    private final rx.subjects.BehaviorSubject<com.trello.rxlifecycle.android.FragmentEvent> lifecycle = rx.subjects.BehaviorSubject.create();

    public BottomSlideController getActivityTitleBar() {
        FragmentActivity activity = getActivity();
        // Returns null when the host is not a MajorActivity, including when the fragment is
        // detached.
        return activity instanceof MajorActivity ? ((MajorActivity) activity).getTitleBarHelper()
                : null;
    }

    @Override
    public void onLineResult(int re, int resultCode, Header[] headers, HttpResult result) {

    }

    public void setTitleRes(@StringRes int titleRes) {
        // Requires the fragment to be attached, because getActivity is null otherwise.
        getActivity().setTitle(titleRes);
    }

    public void setTitleText(CharSequence title) {
        getActivity().setTitle(title);
    }

    /**
     * Whether the fragment is detached, being removed, or its view is no
     * longer attached to a window.
     */
    public boolean isGone() {
        // A fragment with no view yet, or whose view has no window token, also counts as gone.
        if (isDetached() || isRemoving()) {
            return true;
        }
        IBinder token = getViewWindowToken();
        return token == null;
    }

    private IBinder getViewWindowToken() {
        View view = getView();
        return view != null ? view.getWindowToken() : null;
    }

    /**
     * 统计页面名称
     * 
     * @return 默认NULL，不统计，返回""为使用类名做统计。
     */
    public String getPageName() {
        // Null by default, so fragments are not tracked unless a subclass returns a name, or "" to
        // use its class name.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.START);
    }

    @Override
    public void onStop() {
        // Teardown events are emitted before super, so subscribers react while the fragment is
        // still in the earlier state.
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.RESUME);

        String pageName = getPageName();
        // Same naming rule as MajorActivity.onResume; combined with
        // MajorCommonActivity.getPageName, a fragment with its own name is tracked instead of its
        // host.
        if (!AnalyticsConfig.ACTIVITY_DURATION_OPEN && pageName != null) {
            MobclickAgent.onPageStart(pageName.equals("") ? getClass().getName() : pageName);
        }
    }

    @Override
    public void onPause() {
        lifecycle.onNext(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);

        super.onPause();

        String pageName = getPageName();
        if (!AnalyticsConfig.ACTIVITY_DURATION_OPEN && pageName != null) {
            MobclickAgent.onPageEnd(pageName.equals("") ? getClass().getName() : pageName);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


    public ActionBar getSupportActionBar2() {
        // Throws ClassCastException when the host is not an AppCompatActivity.
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }


    // ---------------------------------------------------------------------------------------------
    private boolean firstVisibility = true;
    private boolean loaded = false;
    private boolean wantsLoad = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint counts. If it arrives while wantsLoad is still false, for
        // example before onPreInit has run, nothing loads here and onActivityCreated does the
        // loading instead.
        if (isVisibleToUser && firstVisibility) {
            firstVisibility = false;
            if (wantsLoad) {
                loaded = true;
                onLazyLoad();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a first visible hint that came before wantsLoad was set. The loaded flag stops
        // onLazyLoad from running twice, and a fragment that never receives a true hint never
        // lazy-loads.
        if (wantsLoad && !firstVisibility && !loaded) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    protected void onPreInit(Bundle savIns) {
        super.onPreInit(savIns);
        // Read only once here, so later changes to what isLazyLoad returns have no effect.
        wantsLoad = isLazyLoad();
    }

    protected void onLazyLoad() {

    }

    /**
     * 判断是否懒加载过
     * @return true 如果执行过了
     */
    public boolean isLoaded() {
        // Once onLazyLoad has been called, this stays true for the life of the instance.
        return loaded;
    }
}

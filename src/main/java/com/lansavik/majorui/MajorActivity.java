/*
 * Base activity that ties each lifecycle step to three listeners: an RxLifecycle BehaviorSubject,
 * MobclickAgent page and session tracking, and the ActivityLifecycleHub dispatcher. The dispatcher
 * is called only while cancelLineRequest() returns true and a dispatcher exists. onCreate also
 * sets up a BottomSlideController and the action bar. startActivity calls are routed through an
 * optional "plugin" ActivityLauncher module, and support fragment state is stripped when the
 * activity saves its state. Instances listen for a local close-all broadcast, registered in
 * onPrepare and unregistered in onDestroy, which any of them can send through broadcastCloseAll;
 * handleCloseAll then decides per subclass whether to finish.
 */
package com.lansavik.majorui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.lansavik.baseui.app.async.http.BaseLineResultActivity;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.view.BottomSlideController;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.util.Logger;
import com.lansavik.modules.launch.ActivityLauncher;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * <p>
 * 具备场景跟踪的activity
 */
public abstract class MajorActivity extends BaseLineResultActivity {

    /**
     * Replays the latest ActivityEvent to new subscribers. CREATE, START and RESUME are emitted
     * after super, while PAUSE, STOP and DESTROY are emitted before super, so subscribers see
     * teardown events while the activity is still in the earlier state.
     */
    private final rx.subjects.BehaviorSubject<com.trello.rxlifecycle.android.ActivityEvent> lifecycle = rx.subjects.BehaviorSubject.create();

    /**
     * 是否向ActivityLifecycleHub分发生命周期回调
     */
    protected boolean cancelLineRequest() {
        // Gates every ActivityLifecycleHub callback in this class; by default it follows the hub's
        // initialized flag, so nothing is dispatched before the hub is set up.
        return ActivityLifecycleHub.initialized.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.CREATE);

        // 统计hook
        ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
        if (cancelLineRequest() && l != null) {
            l.onActivityCreated(this, savedInstanceState);
        }

        // Stays null until onCreate runs, which is why hideTitleBarIfShown checks for null.
        titleBarHelper = new BottomSlideController(this);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Subclasses return false from shouldShowHomeAsUp to hide the up arrow; either way the
            // home icon and the logo are turned off below.
            if (shouldShowHomeAsUp()) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
            } else {
                ab.setDisplayHomeAsUpEnabled(false);
            }
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayUseLogoEnabled(false);
        }
    }

    /**
     * 统计页面名称
     */
    public String getPageName() {
        // An empty string makes onResume and onPause track the page under the class name, while a
        // subclass returning null turns page tracking off for the activity.
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.RESUME);

        String pageName = getPageName();
        // Page events are sent only when the analytics library is not timing activities itself.
        // For example, when getPageName returns "", the page is reported as the fully qualified
        // class name, such as com.lansavik.majorui.MajorCommonActivity.
        if (!AnalyticsConfig.ACTIVITY_DURATION_OPEN && pageName != null) {
            MobclickAgent.onPageStart(pageName.equals("") ? getClass().getName() : pageName);
        }
        MobclickAgent.onResume(this);
        if (cancelLineRequest()) {
            ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
            if (l != null) {
                l.onActivityResumed(this);
            }
        }
    }

    @Override
    protected void onPause() {

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.PAUSE);

        super.onPause();

        String pageName = getPageName();
        if (!AnalyticsConfig.ACTIVITY_DURATION_OPEN && pageName != null) {
            // The name is computed the same way as for onPageStart in onResume, so start and end
            // pair up as long as getPageName returns the same value both times.
            MobclickAgent.onPageEnd(pageName.equals("") ? getClass().getName() : pageName);
        }
        MobclickAgent.onPause(this);
        if (cancelLineRequest()) {
            ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
            if (l != null) {
                l.onActivityPaused(this);
            }
        }
    }

    private CloseAllReceiver closeAllReceiver;

    @Override
    protected void onPrepare(Bundle savIns) {
        super.onPrepare(savIns);
        // A failure here is printed and swallowed; the unregister in onDestroy is wrapped the same
        // way, so a receiver that never registered does not break teardown.
        try {
            closeAllReceiver = new CloseAllReceiver(this);
            IntentFilter filter = new IntentFilter("com.lansavik.launcher.wp8.CLOSE_ALL_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(closeAllReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.DESTROY);

        super.onDestroy();

        if (cancelLineRequest()) {
            ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
            if (l != null) {
                l.onActivityDestroyed(this);
            }
        }
        // Null when onPrepare never created the receiver.
        if (null != closeAllReceiver) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAllReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } // End of try-catch.
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.START);

        if (cancelLineRequest()) {
            ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
            if (l != null) {
                l.onActivityStarted(this);
            }
        }
    }

    @Override
    protected void onStop() {

        lifecycle.onNext(com.trello.rxlifecycle.android.ActivityEvent.STOP);

        super.onStop();
        if (cancelLineRequest()) {
            ActivityLifecycleHub.ActivityLifecycleListener l = ActivityLifecycleHub.getDispatcher();
            if (l != null) {
                l.onActivityStopped(this);
            }
        }
    }

    private BottomSlideController titleBarHelper;

    /**
     * 是否显示返回按钮
     * 
     * @return true
     */
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    public BottomSlideController getTitleBarHelper() {
        return titleBarHelper;
    }

    /**
     * 隐藏出现的toTopbar
     */
    public boolean hideTitleBarIfShown() {
        // Returns true only when a shown slide was actually hidden, so a caller can tell whether
        // anything was consumed.
        if (titleBarHelper != null && titleBarHelper.isSlideShown()) {
            titleBarHelper.hide();
            return true;
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // When the "plugin" module supplies an ActivityLauncher, every start goes through it with
        // FLAG_ACTIVITY_NEW_TASK added; without one, the call falls back to the platform start
        // through startActivityDirect.
        ActivityLauncher launcher = (ActivityLauncher) ModuleInjector
                .getModule("plugin", ActivityLauncher.class);
        if (launcher == null) {
            startActivityDirect(intent);
            return;
        }
        if (Logger.hasInstance()) {
            Logger.getInstance().debug();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(this, intent);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        ActivityLauncher launcher = (ActivityLauncher) ModuleInjector
                .getModule("plugin", ActivityLauncher.class);
        if (launcher == null) {
            startFragmentActivityDirect(fragment, intent, requestCode);
            return;
        }
        if (Logger.hasInstance()) {
            Logger.getInstance().debug();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag is added to the caller's own Intent, so reusing that Intent afterwards keeps
        // NEW_TASK.
        launcher.startActivityForResult(this, fragment, intent, requestCode);
    }

    /**
     * 原start
     */
    public void startActivityDirect(Intent intent) {
        // Skips the launcher routing in startActivity and calls the platform implementation
        // directly.
        super.startActivity(intent);
    }

    /**
     * 原start for result
     */
    public void startFragmentActivityDirect(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the support library's fragment keys removed, fragments are not restored when the
        // activity is recreated from saved state, so subclasses must add their fragments again, as
        // MajorCommonActivity does in onInitView.
        outState.remove("android:support:fragments");
        outState.remove("android:support:next_request_index");
        outState.remove("android:support:request_indicies");
        outState.remove("android:support:request_fragment_who");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The home item goes to navigateUp, which subclasses can override; by default it finishes
        // the activity.
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onLineResult(int re, int resultCode, Header[] headers, HttpResult result) {

    }

    private static class CloseAllReceiver extends BroadcastReceiver {

        /**
         * Held weakly so that a receiver still registered with LocalBroadcastManager does not keep
         * a finished activity reachable.
         */
        private WeakReference<MajorActivity> activityRef;

        private CloseAllReceiver(MajorActivity host) {
            activityRef = new WeakReference<MajorActivity>(host);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MajorActivity master = activityRef.get();
            if (intent != null && master != null
                    && "com.lansavik.launcher.wp8.CLOSE_ALL_ACTIVITY".equals(intent.getAction())) {
                // Missing extras default to 0, so a bare close-all Intent reaches handleCloseAll
                // with level 0.
                int closeLevel = intent.getIntExtra("closeLevel", 0);
                int requestCode = intent.getIntExtra("requestCode", 0);
                master.handleCloseAll(requestCode, closeLevel);
            }
        }
    }

    /**
     * 通知子类需要处理关闭广播
     */
    protected void handleCloseAll(int requestCode, int closeLevel) {
        // default implement
        if (closeLevel >= 1) {
            // Level 0 leaves activities using this default open. For example, broadcastCloseAll(5,
            // 0) finishes only MajorCommonActivity instances, whose override accepts level 0,
            // while level 1 finishes both.
            finish();
        }
    }

    public void navigateUp() {
        finishActivity();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * 广播通知所有MajorActivity关闭
     * 
     * @param requestCode
     *            触发关闭的RequestCode，用于标识来源
     * @param level
     *            关闭等级
     */
    public void broadcastCloseAll(int requestCode, int level) {
        Intent intent = new Intent("com.lansavik.launcher.wp8.CLOSE_ALL_ACTIVITY");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("closeLevel", level);
        // Goes through LocalBroadcastManager, so only receivers in this process get it, including
        // the sender's own receiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

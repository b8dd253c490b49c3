/*
 * Web page activity that forwards each lifecycle step to the ActivityLifecycleListener returned by
 * LifecycleHooks.get(). Each callback runs after the matching super call and is skipped when no
 * listener is present. The static start helper packs the url and title extras.
 */
package com.lansavik.module.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansavik.baseui.app.WebActivity;
import com.lansavik.majorui.ActivityLifecycleListener;
import com.lansavik.majorui.LifecycleHooks;

public class MyWebActivity extends WebActivity {
    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
     * an activity, so callers in that case pass newTask as true.
     */
    public static void start(Context context,String url,String title,boolean newTask){
        Intent intent = new Intent(context,MyWebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        if ( newTask ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is looked up on every lifecycle call, so a listener set or cleared later
        // affects only the events after that change.
        ActivityLifecycleListener callback = LifecycleHooks.get();
        if (callback != null) {
            callback.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same pattern for destroy: the listener is notified after the superclass has run.
        ActivityLifecycleListener callback = LifecycleHooks.get();
        if (callback != null) {
            callback.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleListener callback = LifecycleHooks.get();
        // Start, stop, pause and resume each report to the same listener only if it exists at that
        // moment.
        if (callback != null) {
            callback.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleListener callback = LifecycleHooks.get();
        if (callback != null) {
            callback.onActivityStopped(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifecycleListener callback = LifecycleHooks.get();
        if (callback != null) {
            callback.onActivityPaused(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleListener callback = LifecycleHooks.get();
        if (callback != null) {
            callback.onActivityResumed(this);
        }
    }

}

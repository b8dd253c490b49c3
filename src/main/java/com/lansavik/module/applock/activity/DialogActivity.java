/*
 * Shows a dialog asking whether to add one app to the lock list, using the package and app name
 * passed in the launching intent. If either value is missing it closes at once; otherwise the
 * confirm button receives the package and the cancel button receives only the activity. It
 * registers with ActivityTracker in onCreate and unregisters in onDestroy, so the two calls stay
 * paired.
 */
package com.lansavik.module.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lansavik.general.util.ActivityTracker;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;

/**
 * 添加锁定应用弹出窗口
 */
public class DialogActivity extends MajorActivity {


    @Override
    protected void initLayout() {
        setContentView(LayoutRes.layout_dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.register(this);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        final String pkgName = intent.getStringExtra("pkg");
        String appName = intent.getStringExtra("app_name");
        // TextUtils.isEmpty treats null and "" alike, so a missing extra or a blank one closes the
        // dialog before any view is touched.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appName)) {
            finish();
            return;
        }
        TextView textView = (TextView) findViewById(IdRes.tv_app_name);
        // The app name fills the format argument of lock_add_app.
        textView.setText(getString(StringRes.lock_add_app, appName));
        findViewById(IdRes.dialog_ok).setOnClickListener(new ConfirmClickListener(this, pkgName));
        findViewById(IdRes.dialog_cancel).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.unregister(this);
    }
}

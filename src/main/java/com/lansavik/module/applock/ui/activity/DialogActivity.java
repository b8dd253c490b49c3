/*
 * Dialog-styled screen that asks whether to lock one app, named by the "pkg" and "app_name" extras
 * of the intent that starts it. It closes at once when either extra is missing. Otherwise it shows
 * the app's icon, name and prompt texts. The confirm button stores the package, passes it to the
 * lock engine, posts an installed event on the bus and closes, while the other button only logs
 * and closes. The bus registration made in onCreate is undone in onDestroy.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.b.ImageLoaderProvider;
import com.d.b.ImageUriHelper;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.sta.analytics.ProxyHolder;

/**
 * 提示为应用加锁的对话框
 */
public class DialogActivity extends LockBaseActivity {

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_dialog_x);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the early finish() calls, so onDestroy's unregister still
        // has a matching register when the screen closes without content.
        BusHelper.register(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final String pkg = intent.getStringExtra("pkg");
        String title = intent.getStringExtra("app_name");
        // TextUtils.isEmpty treats both null and "" as missing, so an intent lacking either extra
        // closes the dialog.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(title)) {
            finish();
            return;
        }
        findView(R.id.sub_layout).setVisibility(View.VISIBLE);
        findView(R.id.contentPanel).setBackgroundResource(R.drawable.bg_corner_dialog);
        ImageView iconView = findView(R.id.icon);
        ImageLoaderProvider.with(this).load(ImageUriHelper.forPackage(pkg)).into(iconView);
        iconView.setVisibility(View.VISIBLE);
        TextView titleView = findView(R.id.sub_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        TextView summaryView = findView(R.id.sub_summary);
        summaryView.setText(R.string.lock_add_app_summary);
        summaryView.setVisibility(View.VISIBLE);

        TextView messageView = (TextView) findViewById(R.id.message);
        messageView.setText(R.string.lock_add_app);
        messageView.setVisibility(View.VISIBLE);

        Button okBtn = findView(R.id.dialog_ok);
        okBtn.setText(R.string.lock_open_now);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyHolder.getInstance(AnalyticsEvents.class).logOpenNowClick();
                // The app is stored and handed to the lock engine (whose entries are keyed by
                // package, so the main screen's own dispatch of this event adds none), then an
                // installed event with the package is posted so other listeners can refresh.
                AppLockDatabase.addApp(DialogActivity.this, pkg);
                LockManager.getInstance(getApplicationContext()).dispatchAction(0, new String[]{pkg});
                AppChangeEvents.PackageInstalledEvent event = new AppChangeEvents.PackageInstalledEvent(pkg, true);
                BusHelper.getBus().post(event);
                Toast.makeText(activity, R.string.lock_add_app_toast, Toast.LENGTH_SHORT).show();
                // Closing right after the toast is fine, because the toast stays on screen after
                // the activity finishes.
                finish();
            }
        });

        Button cancelBtn = findView(R.id.dialog_cancel);
        cancelBtn.setText(R.string.dialog_btn_next_time);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only logs the click and closes. Nothing is stored, so the package
                // stays unlocked.
                ProxyHolder.getInstance(AnalyticsEvents.class).logNextTimeClick();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

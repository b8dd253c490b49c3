/*
 * Shows the guide screen for creating a gesture password. The next-step button asks AppLockManager
 * to launch the unlock flow, and the modify button starts the gesture lock screen, both from this
 * activity and with no callback. Leaving with Back reports failure to the gesture callback stored
 * in AppLockManager, and building the view also starts HookService.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.FailureListener;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;

/**
 * 创建手势密码向导页
 */
public class LockGuideActivity extends MajorActivity {

    @Override
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置标题栏
        setTitle(R.string.lock_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The stored callback, if any, is told of the failure after the default Back handling
        // runs; with no callback set, Back only closes the screen.
        super.onBackPressed();
        final FailureListener callback = AppLockManager.getInstance().getGestureCallback();
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_lock_guide);
        ((TextView)findViewById(R.id.lock_text_page_title)).setText(R.string.lock_create_password);
        findViewById(R.id.lock_btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLockManager.getInstance()
                    .launchUnlockThen(LockGuideActivity.this, null);
            }
        });
        findViewById(R.id.lock_btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.lock_btn_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLockManager.getInstance()
                    .startGestureLock(LockGuideActivity.this, null);
            }
        });
        // Runs on each view setup; startService on a service that is already running only delivers
        // another start request.
        startService(new Intent(this, HookService.class));
    }

}

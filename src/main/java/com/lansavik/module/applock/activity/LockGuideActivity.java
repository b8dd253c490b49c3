/*
 * Guide screen for the app lock. It shows a create-password title and wires the next-step, unlock
 * and modify buttons to their listeners, and it starts HookService whenever its layout is built.
 * Pressing back runs the default handling and then notifies the guide listener registered in
 * LockManager, if there is one.
 */
package com.lansavik.module.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;
import com.lansavik.module.applock.core.LockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.view.LockListener;

/**
 * 引导界面
 */
public class LockGuideActivity extends MajorActivity {
    @Override
    protected void initLayout() {
        setContentView(LayoutRes.layout_lock_guide);
        ((TextView) findViewById(IdRes.lock_text_page_title)).setText(StringRes.lock_create_password);
        findViewById(IdRes.lock_btn_next_step).setOnClickListener(new NextStepClickListener(this));
        findViewById(IdRes.lock_btn_unlock).setOnClickListener(new UnlockClickListener(this));
        findViewById(IdRes.lock_btn_modify).setOnClickListener(new ModifyClickListener(this));
        // The service is started each time the layout is built, not only the first time.
        startService(new Intent(this, HookService.class));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the optional guide listener's onBack is
        // called.
        super.onBackPressed();
        LockListener listener = LockManager.getInstance().getGuideListener();
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringRes.lock_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

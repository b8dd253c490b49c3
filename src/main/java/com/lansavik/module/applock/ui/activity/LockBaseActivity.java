package com.lansavik.module.applock.ui.activity;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.setting.ToastUtils;

/**
 * Base class for the app-lock screens: it shows toasts through the module's ToastUtils and turns
 * on back navigation.
 */
public class LockBaseActivity extends MajorActivity {

    @Override
    protected void initViews() {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtils.show(context, getString(resId));
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onResultFinish(int requestCode, int resultCode) {
        // Any non-negative result code finishes this screen; a negative code keeps it open.
        if (resultCode >= 0) {
            finish();
        }
    }
}

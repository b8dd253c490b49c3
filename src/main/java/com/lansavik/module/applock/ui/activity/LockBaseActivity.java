/*
 * Base class for the app-lock screens. It leaves onInitView empty for subclasses, shows toasts
 * through ToastUtils with resource ids resolved to text first, turns on the Up arrow, and finishes
 * on any close-all result code of zero or more.
 */
package com.lansavik.module.applock.ui.activity;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.setting.ToastUtils;

public class LockBaseActivity extends MajorActivity {

    @Override
    protected void onInitView() {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(activity, msg);
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.show(activity, getString(resId));
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected void handleCloseAll(int requestCode, int resultCode) {
        if (resultCode >= 0) {
            finish();
        }
    }
}

/*
 * Screen for setting a numeric PIN, driven by mode: 1 enters a new PIN, 2 confirms it, and any
 * other value asks for the old PIN. refreshUi clears the entry and sets the title, hint and bottom
 * action for the current mode. Listeners in the same package change mode and call refreshUi again.
 * The mode comes from the "mode_type" extra and defaults to 1.
 */
package com.lansavik.module.applock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.ColorRes;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;
import com.lansavik.module.applock.core.LockManager;
import com.lansavik.module.applock.view.LockNumView;

/**
 * 数字解锁界面
 */
public class NumLockActivity extends MajorActivity {

    boolean notFirst;

    protected TextView hintView;

    /**
     * 1 = enter a new PIN, 2 = confirm it, anything else = enter the old PIN; listeners change it
     * as the flow moves on.
     */
    int mode = 1;

    private TextView titleView;
    String hintText = "";
    LockNumView numLockView;
    protected TextView bottomView;
    String pinText;

    private Handler handler = new NumLockHandler(this);


    /**
     * Pending message 9 is removed first, so a fresh error restarts the one-second delay.
     */
    final void showErrorRes(int error) {
        hintView.setTextColor(getResources().getColor(ColorRes.lock_blue_wrong_color));
        hintView.setText(error);
        handler.removeMessages(9);
        handler.sendEmptyMessageDelayed(9, 1000);
    }

    final void refreshUi() {
        // The entry is cleared on every refresh, so a mode change always starts from empty input.
        numLockView.clear();
        if (mode == 1) {
            bottomView.setText(StringRes.lock_use_gesture);
            bottomView.setOnClickListener(new UseGestureClickListener(this));
            titleView.setText(StringRes.lock_set_password_num);
            hintText = getString(StringRes.lock_num_min_tip);
            hintView.setText(StringRes.lock_num_min_tip);
        } else if (mode == 2) {
            titleView.setText(StringRes.lock_makesure_password_num);
            hintView.setText(StringRes.lock_num_min_tip);
            hintText = getString(StringRes.lock_num_min_tip);
            bottomView.setText(StringRes.lock_reset);
            bottomView.setOnClickListener(new ResetClickListener2(this));
            hintText = "";
        } else {
            // Covers every mode other than 1 and 2, for example 3: the bottom action becomes
            // forget-password and the hint is emptied.
            bottomView.setText(StringRes.lock_forget_pwd);
            bottomView.setOnClickListener(new ForgetClickListener2(this));
            titleView.setText(StringRes.lock_click_for_input_old_password);
            hintView.setText("");
        }
    }

    @Override
    protected void initLayout() {
        setContentView(LayoutRes.activity_num_lock);
        numLockView = (LockNumView) findViewById(IdRes.numpwd_create_lockview);
        numLockView.setOnConfirmListener(new NumConfirmListener(this));
        titleView = (TextView) findViewById(IdRes.numpwd_create_text);
        hintView = (TextView) findViewById(IdRes.numpwd_create_text_hint);
        bottomView = (TextView) findViewById(IdRes.numpwd_bottom);
        // Runs after all four views are found, because it writes to each of them.
        refreshUi();

    }

    /**
     * Filled in onCreate from whether LockManager already has a password; it decides the title and
     * up navigation.
     */
    boolean firstSetup = false;

    @Override
    public boolean isHomeAsUpEnabled() {
        return notFirst || !firstSetup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and the password check are read before super.onCreate, so mode and the title
        // choice are set by the time the base class runs.
        notFirst = getIntent().getBooleanExtra("NOT_FIRST", false);
        firstSetup = !LockManager.getInstance().isPasswordSet(this);
        mode = getIntent().getIntExtra("mode_type", 1);
        if (firstSetup) {
            setTitle(StringRes.lock_title);
        } else {
            setTitle(StringRes.lock_modify_password);
        }
        super.onCreate(savedInstanceState);
    }
}

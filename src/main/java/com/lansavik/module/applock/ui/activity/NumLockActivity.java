/*
 * Lets the user create or change a numeric lock password through a small state machine kept in
 * mode: 3 checks the old password, 1 takes a new one, 2 asks for it again. The keypad's check
 * callback advances the mode, and updateHintForMode rewrites the hint and the bottom action to
 * match. A confirmed password is stored through AppLockManager. On first setup the hook service
 * starts and the help guide opens; on a change the help callback runs and a countdown-finished
 * event is posted. Back is swallowed while a first-run setup is unfinished.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.lockcommon.util.Toaster;
import com.lansavik.module.lockcommon.view.LockNumView;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

/**
 * 数字密码创建／修改页面
 */
public class NumLockActivity extends MajorActivity {
    /**
     * 当前模式
     */
    private int mode = 1;
    /**
     * 输入数字控件
     */
    private LockNumView numLockView;
    /**
     * 首次输入密码
     */
    private String firstPassword;
    /**
     * 提示框
     */
    private TextView hintText;
    /**
     * Bottom action label whose text and click handler are replaced on each mode change.
     */
    protected TextView bottomText;

    /**
     * Set from the TRUE_FIRST extra. It shows the first-run tips and, together with
     * needSetPassword, blocks leaving.
     */
    boolean firstTime;
    /**
     * True when no lock was configured at creation. It is not re-read, so at confirmation it
     * decides whether this was a first setup or a change.
     */
    private boolean needSetPassword = false;

    
    protected boolean usesTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstTime = getIntent().getBooleanExtra("TRUE_FIRST", false);
        // setTheme runs before super.onCreate because Android applies a theme only to views
        // inflated after it is set.
        if (firstTime) {
            setTheme(R.style.AppTheme_NoActionBar_Black);
        }
        needSetPassword = !AppLockManager.getInstance().isLockConfigured(this);
        // A value of 3 starts with the old-password check; a missing extra gives 1, a fresh entry.
        mode = getIntent().getIntExtra("mode_type", 1);

        if (needSetPassword) {
            setTitle(R.string.lock_title);
        } else {
            setTitle(R.string.lock_modify_password);
        }
        super.onCreate(savedInstanceState);
    }

    
    public boolean canLeaveLock() {
        // Leaving is refused only when both flags are true, that is, when started with TRUE_FIRST
        // and with no lock configured yet.
        boolean leave = !firstTime || !needSetPassword;
        return leave;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canLeaveLock()) {
                // Returning true consumes the key, so the base handler never closes the screen.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_num_lock);

        numLockView = (LockNumView) findViewById(R.id.numpwd_create_lockview);
        numLockView.setOnConfirmListener(new LockNumView.OnConfirmListener() {
            @Override
            public void onInput(String password) {

            }

            @Override
            public boolean check(String password) {
                // Empty input changes nothing and keeps the current mode.
                if (TextUtils.isEmpty(password)) {
                } else {
                    if (mode == 1) {// 第一次输入
                        firstPassword = password;
                        // The first entry is kept in firstPassword and the screen moves to the
                        // confirm step.
                        mode = 2;// 切换到第二次输入
                        updateHintForMode();
                    } else if (mode == 2) {// 第二次输入
                        if (password.equals(firstPassword)) {// 两次密码一致
                            AppLockManager.getInstance().setNumPassword(NumLockActivity.this,
                                    firstPassword);
                            // needSetPassword still holds the value read in onCreate, so a setup
                            // is told apart from a change even though setNumPassword has just
                            // stored a password.
                            if (needSetPassword) {
                                Intent it = new Intent(NumLockActivity.this, HookService.class);
                                startService(it);

                                Intent i = new Intent(NumLockActivity.this,
                                        PasswordHelpGuideActivity.class);
                                i.putExtra("mode_type", 1);
                                startActivity(i);

                                showToast(R.string.lock_set_success);
                            } else {
                                CompleteListener callback = AppLockManager.getInstance()
                                        .getHelpCallback();
                                if (callback != null) {
                                    callback.onComplete();
                                }
                                Toast.makeText(NumLockActivity.this,
                                        R.string.lock_modify_pwd_success, Toast.LENGTH_SHORT)
                                        .show();
                                // A completed change ends any unlock countdown: the event goes on
                                // the bus and the static flag is cleared.
                                BusHelper.getBus().post(new BusHelper.IntWrapper(UnlockWindow.EVENT_COUNTDOWN_FINISHED));
                                UnlockWindow.isCountingDown = false;
                            }

                            // Reached only when both entries match. On a mismatch the screen stays
                            // in mode 2 with the first entry kept, so the user can retry or tap
                            // reset.
                            finish();
                        } else {// 两次不一致 , 重置
                            hintText.setText(R.string.lock_two_inputs_inconsistent);
                            numLockView.shake();
                        }
                    } else if (mode == 3) {// 密码再修改，第一次输入
                        // 判断原始密码
                        if (AppLockManager.getInstance().getNumPassword(NumLockActivity.this)
                                .equals(password)) {
                            // The old password matched, so the flow continues as a fresh entry of
                            // the new one.
                            mode = 1;
                            updateHintForMode();
                        } else {
                            Toaster.show(NumLockActivity.this, 350L);
                            hintText.setText(R.string.lock_wrong_password);
                            numLockView.shake();
                        }
                    }
                }

                // Returns false for every input, including a successful step.
                return false;
            }
        });
        hintText = (TextView) findViewById(R.id.numpwd_create_text);
        bottomText = (TextView) findViewById(R.id.numpwd_bottom);

        // The first-run tips and the action bar placeholder show only when started with
        // TRUE_FIRST.
        if (!firstTime) {
            findViewById(R.id.tips_first).setVisibility(View.GONE);
            findViewById(R.id.place_actionbar).setVisibility(View.GONE);
        }
        // Called after both text views are bound, since updateHintForMode writes to them.
        updateHintForMode();
    }

    /**
     * Sets the hint and the bottom action for the current mode. Mode 1 offers a switch to the
     * gesture lock. Mode 2 offers a reset to mode 1, and the earlier entry is overwritten by the
     * next one. Any other mode shows a forgot-password label whose click does nothing.
     */
    private void updateHintForMode() {
        if (mode == 1) {
            bottomText.setText(R.string.lock_use_gesture);
            bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).useGestureLock();
                    // Switching marks the gesture lock as in use and hands over to the unlock
                    // flow, passing firstTime along, before this screen closes.
                    AppLockManager.getInstance().setGestureLocked(NumLockActivity.this, true);
                    AppLockManager.getInstance().launchUnlockThenIntent(NumLockActivity.this,
                            null, firstTime);
                    finish();
                }
            });
            hintText.setText(R.string.lock_set_password_num);
        } else if (mode == 2) {
            hintText.setText(R.string.lock_makesure_password_num);
            bottomText.setText(R.string.lock_reset);
            bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = 1;
                    updateHintForMode();
                }
            });
        } else {// 密码再修改
            bottomText.setText(R.string.lock_forget_pwd);
            bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            hintText.setText(R.string.lock_click_for_input_old_password);
        }
    }
}

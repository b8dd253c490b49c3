/*
 * Runs the gesture-pattern setup and change flow as a set of LockStage states. readActionExtra,
 * initLayout and onCreate pick the starting stage, and updateStage redraws the texts and turns
 * pattern input on or off for that stage. Listeners in the same package read and write the
 * package-private fields, such as uiStage, chosenPattern and tipMessage. finishSetup saves the
 * pattern, starts HookService, then either opens the password-help screen on first setup or shows
 * a toast on change. The stage and the chosen pattern are kept across recreation through the saved
 * instance state.
 */
package com.lansavik.module.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.ColorRes;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;
import com.lansavik.module.applock.core.LockManager;
import com.lansavik.module.applock.core.PatternStore;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.view.DisplayMode;
import com.lansavik.module.applock.view.LockAnimatable;
import com.lansavik.module.applock.view.LockPatternCell;
import com.lansavik.module.applock.view.LockPatternView;
import com.lansavik.module.applock.view.OnPatternListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class GestureLockActivity extends MajorActivity {
    /**
     * Read from the "NOT_FIRST" extra; together with firstSetup it decides whether up navigation
     * is shown.
     */
    boolean notFirst;

    private int actionType;

    LockPatternView patternView;

    protected TextView titleText;
    protected TextView hintText;
    protected TextView resetText;

    String tipMessage;

    /**
     * Set in onCreate before super.onCreate, from whether LockManager already has a password.
     */
    private boolean firstSetup;

    LockStage uiStage = LockStage.Introduction;

    /**
     * Holds the first drawn pattern until it is confirmed; it stays null until then and is
     * restored from the saved state after recreation.
     */
    protected List<LockPatternCell> chosenPattern = null;

    private Handler handler = new LockHandler(this);

    Runnable hideTipRunnable = new HideTipTask(this);

    protected OnPatternListener patternListener = new PatternEventListener(this);

    /**
     * Pattern input is enabled only when the stage's animated flag is true. The display mode is
     * reset to Correct first, so only ChoiceTooShort and ConfirmWrong leave the view in Wrong
     * mode.
     */
    private void updateStage(LockStage stage) {
        uiStage = stage;

        if (uiStage.animated) {
            patternView.enableInput();
        } else {
            patternView.disableInput();
        }

        patternView.setDisplayMode(DisplayMode.Correct);
        switch (uiStage) {
            case SettingNew:
                scheduleHideTip();
                // 没有 break，继续设置初始提示
            case Introduction:
                titleText.setText(StringRes.lock_set_password);
                hintText.setText(StringRes.lock_pattern_incorrect_too_short);
                tipMessage = getString(StringRes.lock_pattern_incorrect_too_short);
                break;

            case ChoiceTooShort:
                patternView.setDisplayMode(DisplayMode.Wrong);
                scheduleHideTip();
                break;
            case NeedToConfirm:
                resetText.setText(StringRes.lock_reset);
                resetText.setOnClickListener(new ResetClickListener(this));

                titleText.setText(StringRes.lock_makesure_password);
                hintText.setText(StringRes.lock_pattern_incorrect_too_short);
                tipMessage = getString(StringRes.lock_pattern_incorrect_too_short);
                scheduleHideTip();
                break;
            case ConfirmWrong:
                patternView.setDisplayMode(DisplayMode.Wrong);
                showError(getResources().getString(stage.errorRes));
                scheduleHideTip();
                break;
            case ConfirmOld:
                // In ConfirmOld the tip is cleared, and the reset link becomes a forget-password
                // link.
                tipMessage = "";
                resetText.setText(StringRes.lock_forget_pwd);
                resetText.setOnClickListener(new ForgetClickListener(this));
                titleText.setText(StringRes.lock_click_for_input_old_password);
                scheduleHideTip();
                break;
        }

    }

    /**
     * Pending message 9 is removed before it is sent again, so repeated errors restart the
     * one-second delay instead of queuing several messages.
     */
    private void showError(String errorMsg) {
        hintText.setTextColor(getResources().getColor(ColorRes.lock_blue_wrong_color));
        hintText.setText(errorMsg);
        handler.removeMessages(9);
        handler.sendEmptyMessageDelayed(9, 1000);
    }

    /**
     * A lock_action of 1 starts the flow at ConfirmOld. The default of -1, or any other value,
     * leaves the stage as it was. The method always returns true.
     */
    private boolean readActionExtra() {
        actionType = getIntent().getIntExtra("lock_action", -1);
        if (actionType == 1) {
            uiStage = LockStage.ConfirmOld;
        }
        return true;
    }

    /**
     * Any pending hideTipRunnable is removed before a new one is posted 500 ms later on
     * patternView, so at most one is queued from here.
     */
    private void scheduleHideTip() {
        patternView.removeCallbacks(hideTipRunnable);
        patternView.postDelayed(hideTipRunnable, 500L);
    }

    final void finishSetup() {
        // Checked before savePattern, so it reflects whether a password existed before this save.
        boolean first = !LockManager.getInstance().isPasswordSet(this);

        PatternStore helper = new PatternStore(this);
        helper.savePattern(chosenPattern);
        startService(new Intent(this, HookService.class));

        if (first) {
            Intent intent = new Intent(this, PasswordHelpActivity.class);
            intent.putExtra("mode_type", 1);
            startActivity(intent);
            showMessage(StringRes.lock_set_success);
        } else {
            Toast.makeText(this, StringRes.lock_modify_pwd_success, Toast.LENGTH_SHORT).show();
        }

        // onPasswordSet is called only when both the weak reference and the object it points to
        // are present.
        WeakReference<LockAnimatable> weakReference = LockManager.getInstance().getPasswordSetListener();
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().onPasswordSet();
        }

        finish();
    }

    @Override
    protected void initLayout() {
        readActionExtra();
        setContentView(LayoutRes.layout_lock_gesture);
        patternView = (LockPatternView) findViewById(IdRes.gesturepwd_create_lockview);
        titleText = (TextView) findViewById(IdRes.gesturepwd_create_text);
        hintText = (TextView) findViewById(IdRes.gesturepwd_create_text_hint);

        patternView.setOnPatternListener(patternListener);

        resetText = (TextView) findViewById(IdRes.gesturepwd_reset);
        resetText.setText(StringRes.lock_use_num);
        resetText.setOnClickListener(new UseNumClickListener(this));
        // Starting stage: a first setup stays at Introduction, and lock_action 1 stays at
        // ConfirmOld. Any other case moves to SettingNew; for example, a password is already set
        // and no lock_action extra gives -1, which leads to SettingNew.
        if (!firstSetup && actionType != 1) {
            uiStage = LockStage.SettingNew;
        }
        updateStage(uiStage);
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return notFirst || !firstSetup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values are read before super.onCreate, so they are ready for whatever that call
        // triggers.
        notFirst = getIntent().getBooleanExtra("NOT_FIRST", false);
        firstSetup = !LockManager.getInstance().isPasswordSet(this);
        super.onCreate(savedInstanceState);

        if (firstSetup) {
            setTitle(StringRes.lock_title);
        } else {
            setTitle(StringRes.lock_modify_password);
        }

        if (savedInstanceState != null) {
            String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = PatternStore.stringToPattern(patternString);
            }
            // The ordinal saved in onSaveInstanceState indexes LockStage.values(), which maps it
            // back to the same stage as long as the enum order is unchanged.
            updateStage(LockStage.values()[savedInstanceState.getInt("uiStage")]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uiStage", uiStage.ordinal());
        if (chosenPattern != null) {
            // The pattern is stored as a string through PatternStore and turned back into cells
            // with stringToPattern in onCreate.
            outState.putString("chosenPattern", PatternStore.patternToString(chosenPattern));
        }
    }
}

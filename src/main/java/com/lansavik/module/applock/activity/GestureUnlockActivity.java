/*
 * Lock screen that checks either a gesture pattern or a numeric PIN, depending on LockManager's
 * gesture mode. It is opened either for a named package, whose icon and label are shown, or
 * without one, which counts as being opened from home. Listeners in the same package use helper,
 * patternView, numView and tipView. On success they call finishUnlock, which reports result 0 to
 * the unlock callback and, when opened from home, clears the locked flag. The back key goes to the
 * home screen instead of returning to what was behind.
 */
package com.lansavik.module.applock.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.framework.module.ModuleRegistry;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.ColorRes;
import com.lansavik.module.applock.DrawableRes;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;
import com.lansavik.module.applock.StyleRes;
import com.lansavik.module.applock.core.AppInfoLoader;
import com.lansavik.module.applock.core.LockManager;
import com.lansavik.module.applock.core.PatternStore;
import com.lansavik.module.applock.view.LockCallback;
import com.lansavik.module.applock.view.LockNumView;
import com.lansavik.module.applock.view.LockPatternView;
import com.lansavik.module.applock.view.OnPatternListener;
import com.lansavik.modules.analytics.AnalyticsModule;

public class GestureUnlockActivity extends MajorActivity {

    private CountDownTimer countDownTimer = null;

    private Handler handler = new UnlockHandler(this);
    protected TextView tipView;
    /**
     * True only when the intent has no package_name. In that case finishUnlock also clears
     * LockManager's locked state.
     */
    private boolean fromHome = false;

    boolean useGesture;
    PatternStore helper;

    LockPatternView patternView;
    LockNumView numView;
    Runnable hideTipRunnable = new HideTipTask2(this);

    protected OnPatternListener patternListener = new PatternListener2(this);

    /**
     * Shows the error text in the wrong color and sends message 9 after one second.
     */
    final void showErrorRes(int error) {
        tipView.setTextColor(getResources().getColor(ColorRes.lock_blue_wrong_color));
        tipView.setText(error);
        handler.sendEmptyMessageDelayed(9, 1000);
    }

    final void finishUnlock() {
        // The callback is told result 0 before the activity finishes.
        LockCallback callback = LockManager.getInstance().getUnlockCallback();
        if (callback != null) {
            callback.onResult(0);
        }
        if (fromHome) {
            LockManager.getInstance().setLocked(this, false);
        }
        finish();
    }

    @Override
    protected boolean isLockScreen() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(LayoutRes.layout_unlock_gesture);
        // Chooses which input view is active and which prompt text is used when no package is
        // given.
        useGesture = LockManager.getInstance().isGestureMode(this);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("package_name");
        // The icon and label are set only when the loader returns them, so the layout defaults
        // stay in place for an unknown package.
        if (packageName != null) {
            AppInfoLoader loader = new AppInfoLoader(this);
            Drawable icon = loader.loadIcon(packageName);
            String appName = loader.loadLabel(packageName);
            if (icon != null) {
                ((ImageView) findViewById(IdRes.gesturepwd_unlock_icon)).setImageDrawable(icon);
            }
            if (appName != null) {
                ((TextView) findViewById(IdRes.gesturepwd_unlock_app_name)).setText(appName);
            }
            setTitle(StringRes.lock_title);
        } else {
            ((ImageView) findViewById(IdRes.gesturepwd_unlock_icon)).setImageResource(DrawableRes.ic_launcher);
            fromHome = true;
            setTitle(StringRes.lock_title);
            if (useGesture) {
                ((TextView) findViewById(IdRes.gesturepwd_unlock_app_name)).setText(StringRes.lock_input_password);
            } else {
                ((TextView) findViewById(IdRes.gesturepwd_unlock_app_name)).setText(StringRes.lock_input_password_num);
            }
        }
        tipView = (TextView) findView(IdRes.gesturepwd_unlock_tip);
        patternView = (LockPatternView) findViewById(IdRes.gesturepwd_unlock_lockview);
        numView = (LockNumView) findViewById(IdRes.num_unlock_lockview);

        // In numeric mode the pattern view is hidden and the PIN view is shown. The stored PIN is
        // handed to NumUnlockListener to compare entries against.
        if (useGesture) {
            patternView.setOnPatternListener(patternListener);
        } else {
            patternView.setVisibility(View.GONE);
            numView.setVisibility(View.VISIBLE);
            String pwd = LockManager.getInstance().getNumPassword(this);
            numView.setOnConfirmListener(new NumUnlockListener(this, pwd));
        }

        // The forget-password link is wired in both modes.
        findViewById(IdRes.forget_pwd).setOnClickListener(new ForgetListener(this));
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it applies to the views created during that
        // call.
        setTheme(StyleRes.WhiteTheme);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // isHomeAsUpEnabled always returns false here, so the logo is shown whenever an action bar
        // exists.
        if (actionBar != null && !isHomeAsUpEnabled()) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }
        // The pattern store is created after super.onCreate; listeners that check a pattern go
        // through this field.
        helper = new PatternStore(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen and consumes the event, so the activity behind is not
        // revealed. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && LockManager.getInstance() != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 返回桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK together with RESET_TASK_IF_NEEDED brings the launcher forward as its
                // own task.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(home);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifies the analytics module each time the lock screen returns to the foreground.
        ModuleRegistry.get(AnalyticsModule.class).notifyResume();
    }

}

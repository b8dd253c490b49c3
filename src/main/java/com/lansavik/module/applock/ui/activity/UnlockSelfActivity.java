/*
 * Shows an UnlockWindow configured from the intent extras as the unlock screen for the app itself.
 * On success it clears AppLockActivityCallbacks.lockEnabled, so that the next resumed activity
 * does not lock again. It then finishes, and it opens IntruderRecordActivity when the
 * "capture_new_intruder" preference is true. AppLockModule.pendingLaunch changes the action bar
 * logo, the forgot-password path and the back key. Unlike UnlockActivity, it sends no per-item
 * results and keeps no receiver or screen monitor.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.entry.AppLockModule;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

public class UnlockSelfActivity extends MajorActivity {

    private Intent intent;
    private UnlockWindow lockWindow;

    
    protected boolean usesCustomTheme() {
        return true;
    }

    
    public boolean hideHomeLogo() {
        // The home logo is hidden while pendingLaunch is true.
        return AppLockModule.pendingLaunch;
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        intent = getIntent();
        // The theme must be set before super.onCreate creates the window.
        setTheme(R.style.WhiteTheme);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !hideHomeLogo()) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        lockWindow = new UnlockWindow(this);
        setContentView(lockWindow);
        lockWindow.setupFromArguments(intent.getExtras());
        lockWindow.setUnlockListener(unlockListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent keeps the earlier one.
        if (intent != null) {
            this.intent = intent;
        }

        if (lockWindow != null) {
            // Re-attaching the listener keeps the unlock callbacks working after the window is
            // reconfigured.
            lockWindow.setupFromArguments(intent.getExtras());
            lockWindow.setUnlockListener(unlockListener);
        }
    }

    @Override
    protected void onInitView() {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unlock_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            broadcastCloseAll(0, 0);
            finish();
        } else if (item.getItemId() == R.id.forget_pwd) {
            ProxyHolder.getInstance(AnalyticsEvents.class).trackForgotPassword();
            // Before password help, it broadcasts close-all with result code 1. This runs only
            // under pendingLaunch and when the package differs from the literal. Code 1 does not
            // finish this activity, because handleCloseAll here needs more than 1.
            if (!"com.one.locker".equals(getPackageName()) && AppLockModule.pendingLaunch
                    && this instanceof MajorActivity) {
                broadcastCloseAll(0, 1);
            }
            // Completing password help counts as a successful unlock.
            AppLockManager.getInstance().startPasswordHelp(this, new CompleteListener() {
                @Override
                public void onComplete() {
                    if (unlockListener != null) {
                        unlockListener.onUnlockSuccess();
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    UnlockWindow.UnlockListener unlockListener = new UnlockWindow.UnlockListener() {

        @Override
        public void onUnlockSuccess() {
            // Cleared before finishing so the activity resumed underneath is not locked again.
            AppLockActivityCallbacks.lockEnabled = false;
            finish();
            // Read with a default of false; the intruder screen is opened after finish has been
            // requested.
            if ((boolean)LockPreferences.getInstance(UnlockSelfActivity.this).getPreference("capture_new_intruder", false, Boolean.class)) {
                startActivity(new Intent(UnlockSelfActivity.this, IntruderRecordActivity.class));
            }
        }

        @Override
        public void onRepeatedFailure() {
            View view = findViewById(R.id.action_more);
            if (view != null) {
                view.performClick();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Keys other than back, and a null manager, get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || AppLockManager.getInstance() == null) {
            result = super.onKeyDown(keyCode, event);
        } else {
            // Under pendingLaunch, back closes the others with result code 0, finishes this screen
            // and still passes the key to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && AppLockModule.pendingLaunch) {
                broadcastCloseAll(0, 0);
                finish();
                result = super.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Otherwise back goes to the home screen and consumes the key without finishing,
                // so the lock stays in its task; launch errors are ignored.
                try {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    //启动Launcher app
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(home);
                } catch (Exception e) {
                }
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The input hint is shown again each time the screen stops.
        lockWindow.showInputHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is tracked with this package's name.
        ProxyHolder.getInstance(AnalyticsEvents.class).trackPackageResume(getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleCloseAll(int reqCode, int resultCode) {
        // Only result codes above 1 close this screen.
        if (resultCode > 1) {
            finish();
        }
    }
}

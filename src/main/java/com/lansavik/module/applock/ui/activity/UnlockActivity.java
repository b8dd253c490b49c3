/*
 * Shows an UnlockWindow for the item named by the intent's "lock_item_name" and reports the
 * outcome through LockManager.dispatchEventForApp. checkLockState reads "lock_index_key" on create
 * and on every new intent. On create, an index that AppLockManager.advanceIfCrossed rejects sets
 * bypassLock and the activity finishes at once. The bypass flag then makes onStop, onResume,
 * onPause and onDestroy skip their work. Otherwise the activity registers a broadcast receiver
 * and, while resumed, a LockScreenMonitor, so that it can finish on screen lock or screen off. A
 * pause before unlocking reports a failure for index-backed items.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.callbacks.Verifier;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.lockcommon.monitor.LockScreenMonitor;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.sta.analytics.ProxyHolder;

public class UnlockActivity extends MajorActivity implements LockScreenMonitor.LockScreenListener{

    /**
     * Filled by ModuleInjector.inject in onCreate; may stay null, which the receiver checks before
     * use.
     */
    @Inject(value = "configure")
    private LockConfig lockConfig;
    /**
     * Replaced by checkLockState on each intent and used as the key for LockManager lookups and
     * result events.
     */
    private String lockItemName = "";
    /**
     * Set only by checkLockState during onCreate; once true, no window, receiver or monitor is
     * created, and later lifecycle methods skip them.
     */
    private boolean bypassLock = false;
    /**
     * True only after a positive lock index was accepted; results are dispatched and the entry is
     * rechecked on resume only in that case.
     */
    private boolean hasLockIndex = false;

    private Intent intent;
    private UnlockWindow lockWindow;
    private LockScreenMonitor lockMonitor;
    /**
     * Set before finishing on success or relock, so that onPause does not report a failure.
     */
    private boolean unlocked = false;
    private double randomSeed = 0;
    private LockManager lockManager = null;

    
    protected boolean usesCustomTheme() {
        return true;
    }

    
    public boolean hideHomeLogo() {
        return false;
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so lockConfig is set before any lifecycle method or broadcast reads it.
        ModuleInjector.inject(this);
        randomSeed = Math.random();
        // The theme must be applied before super.onCreate builds the window.
        setTheme(R.style.LockTheme);
        super.onCreate(savedInstanceState);

        lockManager = LockManager.getInstance(this);
        intent = getIntent();

        // True only when a rejected lock index turned on the bypass; the activity then finishes
        // without any view.
        if (checkLockState(true)) {
            finish();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && !hideHomeLogo()) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
            }

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("lock.finish_activity");
            iFilter.addAction("com.lansavik.modules.lockscreen.LOCK_SCREEN");
            // Registered only on this non-bypass branch, which matches the condition onDestroy
            // uses to unregister.
            registerReceiver(finishReceiver, iFilter);

            lockWindow = new UnlockWindow(this);
            setContentView(lockWindow);
            lockWindow.setNeedLockResult(false);
            lockWindow.setupFromArguments(intent.getExtras());
            lockWindow.setUnlockListener(unlockListener);
        }
    }

    /**
     * Returns true only to ask the caller to finish. An index above zero is accepted if
     * advanceIfCrossed returns true. Otherwise, with enableBypass (from onCreate), it sets
     * bypassLock and returns before reading the name; without it (from onNewIntent), it accepts
     * the index anyway. A missing index (-1) or 0 leaves hasLockIndex as it was.
     */
    private boolean checkLockState(boolean enableBypass) {
        boolean isFinish = true;
        // Snapshot taken before the fields are overwritten, so the previous item can still be
        // reported below.
        String oldName = lockItemName;
        boolean oldLock = hasLockIndex;
        if (intent !=null) {
            int lockIndex = intent.getIntExtra("lock_index_key", -1);
            if (lockIndex > 0) {
                AppLockManager mgrApp = AppLockManager.getInstance();
                if (mgrApp.advanceIfCrossed(lockIndex)) {
                    hasLockIndex = true;
                } else {
                    if (enableBypass) {
                        bypassLock = true;
                        return isFinish;
                    } else {
                        hasLockIndex = true;
                    }
                }
            }
        }

        lockItemName = intent.getStringExtra("lock_item_name");
        // A failure is reported for a replaced item. For example, if "A" is shown with an index
        // and a new intent names "B" or no name, "A" gets a failure; a new intent for "A" again
        // reports nothing.
        if (oldLock && !TextUtils.isEmpty(oldName) && (TextUtils.isEmpty(lockItemName) || !oldName.equals(lockItemName))) {
            notifyLockResult(false, oldName);
        }
        return false;
    }

    private void notifyLockResult(boolean hasLock, String itemName) {
        LockManager manager = LockManager.getInstance(this);
        // Event code 0 is sent when hasLock is true and 3 otherwise.
        manager.dispatchEventForApp(hasLock ? 0 : 3, itemName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before checkLockState, which reads this.intent; bypass is off here because the
        // window already exists.
        this.intent = intent;
        checkLockState(false);
        if (intent != null) {
            this.intent = intent;
        }

        if (lockWindow != null) {
            // Reconfigures the existing window for the new item's extras.
            lockWindow.setupFromArguments(intent.getExtras());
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
            // Finishing password help counts as an unlock, so the result dispatch and finish go
            // through the same listener.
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
            // Only index-backed sessions report success.
            if (hasLockIndex) {
                notifyLockResult(true, lockItemName);
            }
            // Set before finish so the following onPause sees it and skips the failure report.
            unlocked = true;
            finish();
        }

        @Override
        public void onRepeatedFailure() {
            // Simulates a tap on the action_more view; nothing happens if the current menu lacks
            // it.
            View view = findViewById(R.id.action_more);
            if (view != null) {
                view.performClick();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Raising the shared flag makes the next resumed activity that is not exempt show the
            // self lock.
            AppLockActivityCallbacks.lockEnabled = true;
            // A call lock just finishes; any other lock launches the home screen first, then
            // finishes.
            if (lockWindow.isCallLock) {
                finish();
            } else {
                try {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    //启动Launcher app
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(home);
                } catch (Exception e) {
                    // A failed launcher start is only logged, and the activity still finishes.
                    Logger.getInstance().info(e.getMessage());
                }
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            switch (action) {
                case "com.lansavik.modules.lockscreen.LOCK_SCREEN":
                    // A relock only happens when the config asks for it; unlocked is set so this
                    // finish is not reported as a failure.
                    if (lockConfig != null && lockConfig.shouldRelockOnScreenLock()) {
                        unlocked = true;
                        finish();
                    }
                    break;

                case "lock.finish_activity":
                    // Only the "call" item reacts to this broadcast.
                    if ("call".equals(lockItemName)) {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Invokes the Verifier currently held by AppLockManager, if there is one, and ignores its
     * return value; it runs each time the activity stops.
     */
    void runPendingLockAction() {
        AppLockManager instance = AppLockManager.getInstance();
        Verifier callback = instance.getUnlockCallback();
        if (callback != null) {
            callback.isVerified();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bypassLock) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bypassLock) {
        } else {
            // Runs on every stop of a non-bypassed screen, not only on a final exit.
            lockWindow.showInputHint();
            runPendingLockAction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bypassLock) {
        } else {
            Logger.getInstance().debug("myth" + getClass().getName() + "onResume");
            // A fresh monitor is started on each resume and stopped in onPause, so screen-off
            // callbacks arrive only while the activity is in front.
            lockMonitor = new LockScreenMonitor(this);
            lockMonitor.setListener(this);
            lockMonitor.start();

            if (hasLockIndex) {
                // If no locked entry remains, hasLockIndex is cleared, so the onPause that follows
                // reports nothing. If the item is merely not allowed, hasLockIndex stays true, and
                // that pause reports a failure.
                if (!lockManager.anyLockedEntry(lockItemName)) {
                    hasLockIndex = false;
                    finish();
                }
                if (!lockManager.anyAllowed(lockItemName)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bypassLock) {
        } else {
            lockMonitor.setListener(null);
            lockMonitor.stop();

            // Any pause before unlocking reports a failure, including one that does not end the
            // activity.
            if (hasLockIndex && !unlocked) {
                notifyLockResult(false, lockItemName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped under bypass because the receiver was never registered.
        if (!bypassLock) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void handleCloseAll(int reqCode, int resultCode) {
        // Only result codes above 1 close this screen; 0 and 1 leave it open.
        if(resultCode > 1) {
            finish();
        }
    }

    @Override
    public void onScreenOff() {
        // Screen-off always closes the screen without marking it unlocked.
        finish();
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onUserPresent() {

    }
}

/*
 * Shows the app's own lock through AppLockManager.lockSelf when an activity is recreated from
 * saved state, or when an activity resumes while the static lockEnabled flag is set. The flag
 * works as a one-shot gate: other activities raise it (UnlockActivity's back key) or lower it
 * (successful self-unlock) to decide whether the next resume locks.
 */
package com.lansavik.module.applock.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansavik.majorui.ActivityLifecycleHub;
import com.lansavik.module.applock.lockutil.AppLockManager;

public class AppLockActivityCallbacks implements ActivityLifecycleHub.ActivityLifecycleListener {

    public static boolean lockEnabled = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the lock is shown whatever
        // the flag says; the unlock screen itself is excluded.
        if (savedInstanceState != null && !(activity instanceof UnlockSelfActivity)) {
            lockEnabled = false;
            AppLockManager.getInstance().lockSelf(activity, null, null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Dialog and help screens neither lock nor consume the flag, so a pending lock survives
        // while they are in front.
        if (activity instanceof DialogActivity) {
        } else if (activity instanceof PasswordHelpActivity) {
        } else if (activity instanceof TipsHelpActivity) {
        } else {
            if (lockEnabled && !(activity instanceof UnlockSelfActivity)) {
                lockEnabled = false;
                AppLockManager.getInstance().lockSelf(activity, null, null);
            }

            // Cleared even when no lock was shown, so only the first qualifying resume after the
            // flag is raised can lock.
            lockEnabled = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

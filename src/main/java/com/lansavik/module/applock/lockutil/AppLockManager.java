/*
 * Singleton that checks whether an app lock is set up and launches the matching unlock, gesture,
 * numeric or password-help screen, either for another app or for this app. Lock settings live in
 * the default SharedPreferences and are read and written through the methods here: the numeric
 * password, the gesture flags, the help question and answer, and a report date. Callbacks passed
 * to the launch methods are stored in fields and handed back through getters. lockIndex and
 * unlockedIndex, guarded by indexLock, record whether the unlock for the newest lock request has
 * been reached, and pendingValue is a one-shot handoff under its own lock.
 */
package com.lansavik.module.applock.lockutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.callbacks.FailureListener;
import com.lansavik.module.applock.callbacks.Verifier;
import com.lansavik.module.applock.setting.AppEntry;
import com.lansavik.module.applock.ui.activity.DummyActivity;
import com.lansavik.module.applock.ui.activity.GestureLockActivity;
import com.lansavik.module.applock.ui.activity.NumLockActivity;
import com.lansavik.module.applock.ui.activity.PasswordHelpActivity;
import com.lansavik.module.applock.ui.activity.UnlockActivity;
import com.lansavik.module.applock.ui.activity.UnlockSelfActivity;
import com.lansavik.module.applock.view.LockOverlayManager;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.lockcommon.util.AccessChecker;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.modules.settings.LockConfig;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AppLockManager {

    private static Integer instanceLock = new Integer(0);
    private static volatile AppLockManager instance = null;
    public static boolean enabled = true;
    /**
     * Set by ModuleInjector in the constructor; lockSelf still allows it to be null and then locks
     * without consulting it.
     */
    @Inject(value = "configure")
    private LockConfig settingsStore;
    /**
     * Latest Verifier given to a lock request; lockApp and lockAppWithSetting call isVerified on
     * the old one before replacing it.
     */
    private Verifier unlockCallback;
    /**
     * Held weakly, so once the caller drops the listener it can be collected, and
     * getGestureCallback then returns null.
     */
    private WeakReference<FailureListener> gestureCallbackRef;
    public CompleteListener helpCallback;
    private String pendingValue;
    private String pendingName;
    private boolean verified = false;
    private Integer pendingValueLock = new Integer(0);
    private Integer pendingNameLock = new Integer(0);
    /**
     * lockIndex is the index of the latest lock request and unlockedIndex is the index last
     * accepted by advanceIfCrossed; both are read and written only under indexLock. From their
     * start values of 0 and -1, the lock counts as not reached.
     */
    private int lockIndex = 0;
    private int unlockedIndex = -1;
    private Integer indexLock = new Integer(0);

    /**
     * The null check sits outside the lock and is repeated inside it, so only one instance is
     * built.
     */
    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }

        return instance;
    }

    public AppLockManager() {
        ModuleInjector.inject(this);
    }

    public Verifier getUnlockCallback() {
        return this.unlockCallback != null ? this.unlockCallback : null;
    }

    public FailureListener getGestureCallback() {
        return this.gestureCallbackRef != null ? (FailureListener)this.gestureCallbackRef.get() : null;
    }

    /**
     * Does nothing unless isLockConfigured passes. Otherwise it stores the callback and lockIndex,
     * publishes packageName through UnlockWindow.currentPackageName, and shows UnlockActivity
     * either directly or as an overlay fed with the same extras.
     */
    public void lockApp(Context context, Verifier callback, String packageName, int lockIndex) {
        if (this.isLockConfigured(context)) {
            // The previous request's verifier is notified before it is overwritten, even when the
            // same package is locked again.
            if (this.unlockCallback != null) {
                this.unlockCallback.isVerified();
            }

            synchronized(this.indexLock) {
                this.lockIndex = lockIndex;
                Intent intent = new Intent(context, UnlockActivity.class);
                this.unlockCallback = callback;
                UnlockWindow.currentPackageName = packageName;
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lock_action", 3);
                intent.putExtra("package_name", packageName);
                intent.putExtra("lock_index_key", this.lockIndex);
                intent.putExtra("lock_item_name", packageName);
                // canStartActivityDirectly is false whenever the overlay app-op is allowed, so
                // such devices always take the DummyActivity plus LockOverlayManager branch.
                if (this.canStartActivityDirectly(context)) {
                    context.startActivity(intent);
                } else {
                    // If the dummy activity fails to start, startDummyActivity only logs the
                    // error, and the overlay is still shown.
                    this.startDummyActivity(context);
                    LockOverlayManager.getInstance(context).showLockView(intent.getExtras());
                }

            }
        }
    }

    /**
     * Accepts index only while the lock is not yet reached and index is at least lockIndex, then
     * remembers it. Example: with lockIndex 5 and unlockedIndex -1, index 4 returns false and
     * index 5 returns true and stores 5. A second call with 6 then returns false, because 5 is no
     * longer below 5.
     */
    public boolean advanceIfCrossed(int index) {
        boolean doVerify = false;
        synchronized(this.indexLock) {
            if (this.unlockedIndex < this.lockIndex && index >= this.lockIndex) {
                this.unlockedIndex = index;
                doVerify = true;
            }

            return doVerify;
        }
    }

    /**
     * unlockedIndex is never reset, so a later lock request with a higher lockIndex makes this
     * false again, while a lower one leaves it true.
     */
    public boolean isUnlockedIndexReached() {
        boolean isReached = false;
        synchronized(this.indexLock) {
            if (this.unlockedIndex >= this.lockIndex) {
                isReached = true;
            }

            return isReached;
        }
    }

    public int getLockIndex() {
        synchronized(this.indexLock) {
            return this.lockIndex;
        }
    }

    /**
     * flag is true when PermissionChecker reports the permission or a numeric password is stored.
     * If the version code is above 2, an empty help question or answer forces false. Example:
     * version code 3 with an empty answer gives false however the password is set. If
     * getVersionCode falls back to 2, the help check is skipped and flag decides alone.
     */
    public boolean isLockConfigured(Context context) {
        boolean flag = (new PermissionChecker(context)).hasPermission() || !TextUtils.isEmpty(this.getNumPassword(context));
        return SystemHelper.getVersionCode(context) > 2 && (TextUtils.isEmpty(this.getHelpQuestion(context)) || TextUtils.isEmpty(this.getHelpAnswer(context))) ? false : flag;
    }

    /**
     * Stored values longer than four characters are cut to their first four, so 123456 reads as
     * 1234 and the result never exceeds four characters.
     */
    public String getNumPassword(Context context) {
        String tmp = PreferenceManager.getDefaultSharedPreferences(context).getString("num_pwd", "");
        return tmp.length() > 4 ? tmp.substring(0, 4) : tmp;
    }

    public String getHelpQuestion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pwd_help_question", "");
    }

    public String getHelpAnswer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pwd_help_answer", "");
    }

    protected boolean canStartActivityDirectly(Context context) {
        // True when the SDK level is exactly 18, or above it with AccessChecker.hasAccess(), and
        // the overlay app-op is not allowed; below 18 it is always false.
        return (Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT >= 18 && AccessChecker.hasAccess()) && !AppOpsChecker.isAppOpAllowed(context);
    }

    /**
     * Same flow as lockApp but for an AppEntry. The entry itself goes in the extras, its title
     * becomes the current package name and its subtitle the item name, and the status bar is
     * collapsed before the lock screen appears.
     */
    public void lockAppWithSetting(Context context, Verifier callback, AppEntry entry, int lockIndex) {
        if (this.isLockConfigured(context)) {
            // Here the old verifier is notified only when the entry's title differs from the
            // package currently shown by the lock.
            if (this.unlockCallback != null && !entry.getTitle().equals(UnlockWindow.currentPackageName)) {
                this.unlockCallback.isVerified();
            }

            Log.e("myth", entry.getTitle());
            SystemHelper.collapseStatusBar(context);
            synchronized(this.indexLock) {
                this.lockIndex = lockIndex;
                Intent intent = new Intent(context, UnlockActivity.class);
                UnlockWindow.currentPackageName = entry.getTitle();
                this.unlockCallback = callback;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lock_action", 3);
                intent.putExtra("select_app", entry);
                intent.putExtra("lock_item_name", entry.getSubtitle());
                intent.putExtra("lock_index_key", this.lockIndex);
                if (this.canStartActivityDirectly(context)) {
                    context.startActivity(intent);
                } else {
                    this.startDummyActivity(context);
                    LockOverlayManager.getInstance(context).showLockView(intent.getExtras());
                }

            }
        }
    }

    /**
     * Locks this app through UnlockSelfActivity. Unlike lockApp, it leaves lockIndex alone and
     * does not notify the old verifier, and it runs only when settingsStore is absent or reports
     * not enabled.
     */
    public void lockSelf(Context context, Verifier callback, String packageName) {
        if (context != null && this.isLockConfigured(context) && (this.settingsStore == null || !this.settingsStore.isEnabled())) {
            this.unlockCallback = callback;
            Intent intent = new Intent(context, UnlockSelfActivity.class);
            // CLEAR_TOP brings an UnlockSelfActivity already in the task to the front by closing
            // the activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("lock_action", 3);
            intent.putExtra("package_name", packageName);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    /**
     * If no lock is configured, ensureLockConfigured starts launchUnlockThen's screen and this
     * returns without storing the callback. Otherwise gesture_type picks GestureLockActivity or
     * NumLockActivity.
     */
    public void startGestureLock(Context context, FailureListener callback) {
        if (this.ensureLockConfigured(context)) {
            this.gestureCallbackRef = new WeakReference(callback);
            Intent intent;
            if (this.isGestureType(context)) {
                intent = new Intent(context, GestureLockActivity.class);
                // The gesture branch always adds FLAG_ACTIVITY_NEW_TASK, while the numeric branch
                // adds it only for non-Activity contexts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("lock_action", 0);
                context.startActivity(intent);
            } else {
                intent = new Intent(context, NumLockActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("mode_type", 3);
                context.startActivity(intent);
            }

        }
    }

    /**
     * When isLockConfigured fails, this launches the unlock flow with no follow-up intent and
     * returns false.
     */
    public boolean ensureLockConfigured(Context context) {
        boolean configured = true;
        if (!this.isLockConfigured(context)) {
            this.launchUnlockThen(context, (Intent)null);
            configured = false;
        }

        return configured;
    }

    public boolean isGestureType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gesture_type", true);
    }

    public void launchUnlockThen(Context context, Intent then) {
        this.launchUnlockThenIntent(context, then, false);
    }

    /**
     * The screen is chosen by gesture_locked, not gesture_type, and fromUnlockActivity travels as
     * the TRUE_FIRST extra. With a then intent, startActivities puts unlock on top of then, so
     * then is shown once the unlock screen finishes. Before API 11 the two are started one after
     * the other.
     */
    public void launchUnlockThenIntent(Context context, Intent then, boolean fromUnlockActivity) {
        Intent unlock = null;
        if (this.isGestureLocked(context)) {
            unlock = new Intent(context, GestureLockActivity.class);
            unlock.putExtra("TRUE_FIRST", fromUnlockActivity);
            unlock.putExtra("lock_action", 0);
        } else {
            unlock = new Intent(context, NumLockActivity.class);
            unlock.putExtra("TRUE_FIRST", fromUnlockActivity);
            unlock.putExtra("mode_type", 1);
        }

        if (then != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                context.startActivities(new Intent[]{then, unlock});
            } else {
                context.startActivity(then);
                context.startActivity(unlock);
            }
        } else {
            context.startActivity(unlock);
        }

    }

    public boolean isGestureLocked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gesture_locked", true);
    }

    /**
     * Unlike startGestureLock, this skips the configuration check and sends lock_action 2. Both
     * branches add FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts.
     */
    public void startGestureVerify(Context context, FailureListener callback) {
        this.gestureCallbackRef = new WeakReference(callback);
        Intent intent;
        if (this.isGestureType(context)) {
            intent = new Intent(context, GestureLockActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra("lock_action", 2);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, NumLockActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra("mode_type", 1);
            context.startActivity(intent);
        }

    }

    /**
     * The callback is stored before the check, so it stays set even when the help question or
     * answer is missing and only a toast is shown.
     */
    public void startPasswordHelp(Context context, CompleteListener callback) {
        this.helpCallback = callback;
        if (!TextUtils.isEmpty(this.getHelpQuestion(context)) && !TextUtils.isEmpty(this.getHelpAnswer(context))) {
            Intent intent = new Intent(context, PasswordHelpActivity.class);
            intent.putExtra("mode_type", 2);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.lock_pwd_no_setting, Toast.LENGTH_SHORT).show();
        }
    }

    public void setGestureLocked(Context context, boolean locked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gesture_locked", locked);
        editor.commit();
    }

    /**
     * Saving a numeric password also sets gesture_type to false, so startGestureLock and
     * startGestureVerify switch to NumLockActivity.
     */
    public void setNumPassword(Context context, String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("num_pwd", password);
        editor.commit();
        this.setGestureType(context, false);
    }

    public void setGestureType(Context context, boolean isGesture) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gesture_type", isGesture);
        editor.commit();
    }

    /**
     * Only checked when gesture_locked is false. Gives true for one to three stored characters,
     * and false for none or four.
     */
    public boolean isNumPasswordIncomplete(Context context) {
        boolean isIncomplete = false;
        if (!this.isGestureLocked(context)) {
            String pwdNumCurrent = this.getNumPassword(context);
            isIncomplete = pwdNumCurrent.length() > 0 && pwdNumCurrent.length() < 4;
        }

        return isIncomplete;
    }

    public void setHelpQuestion(Context context, String question) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pwd_help_question", question);
        editor.commit();
    }

    public void setShowGestureLine(Context context, boolean show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("show_gesture_line", show);
        editor.commit();
    }

    public boolean isShowGestureLine(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_gesture_line", true);
    }

    public void setHelpAnswer(Context context, String answer) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pwd_help_answer", answer);
        editor.commit();
    }

    public CompleteListener getHelpCallback() {
        return this.helpCallback;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Hands out pendingValue once: a non-empty value is returned and cleared, while null or empty
     * returns an empty string.
     */
    public String consumePendingValue() {
        String tmp = "";
        synchronized(this.pendingValueLock) {
            if (!TextUtils.isEmpty(this.pendingValue)) {
                tmp = this.pendingValue;
                this.pendingValue = "";
            }

            return tmp;
        }
    }

    public void setPendingValue(String pendingValue) {
        synchronized(this.pendingValueLock) {
            this.pendingValue = pendingValue;
        }
    }

    public void setPendingName(String pendingName) {
        synchronized(this.pendingNameLock) {
            this.pendingName = pendingName;
        }
    }

    /**
     * Stored as yyyy-MM-dd text, so the time of day is dropped.
     */
    public void setSendCountDate(Context context, Date date) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("send_applock_count_date", DateHelper.formatDate(date));
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, which parseDate turns into its fixed fallback date.
     */
    public Date getSendCountDate(Context context) {
        return DateHelper.parseDate(PreferenceManager.getDefaultSharedPreferences(context).getString("send_applock_count_date", ""));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; any start failure is
     * logged and ignored.
     */
    private void startDummyActivity(Context context) {
        Intent intent = new Intent(context, DummyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }

    }
}

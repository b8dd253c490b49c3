/*
 * Implements the app-lock side of the ServiceModule contract; AppLockRegistrar registers one
 * instance under "applock". initModule stores the context, starts HookService, registers lifecycle
 * callbacks and an accessibility listener, and fetches the LockManager. isRunning reads the stored
 * context, so initModule must run first. startService either launches the caller's intent and then
 * locks, or routes it through an unlock step first. createIntent maps short string keys to
 * settings activities, and the three fragment factories build the settings screens.
 */
package com.lansavik.module.applock.entry;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.lansavik.majorui.ActivityLifecycleHub;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.AppLockAccessibilityService;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.setting.LockSettingFragmentX;
import com.lansavik.module.applock.setting.SelectAppFragment;
import com.lansavik.module.applock.ui.activity.AdvancedProtectActivity;
import com.lansavik.module.applock.ui.activity.AppLockActivityCallbacks;
import com.lansavik.module.applock.ui.activity.HotAppActivity;
import com.lansavik.module.applock.ui.activity.LockTimeSettingActivity;
import com.lansavik.module.applock.ui.fragment.MoreFragment;
import com.lansavik.module.applock.wallpaper.WallpaperActivity;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.applock.data.ViewHost;
import com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService;
import com.lansavik.module.applock.lock.LockManager;

import java.util.List;

public class AppLockModule implements ServiceModule {

    public static boolean pendingLaunch = false;

    /**
     * Set only in initModule; isRunning calls getPackageManager on it once a component is bound,
     * so calling isRunning before initModule throws NullPointerException.
     */
    private Context appContext;
    private LockManager lockManager;
    /**
     * Set by bindService; while it is null, isRunning reports false without asking PackageManager.
     */
    private ComponentName lockComponent;
    /**
     * Host given through setListener and handed back unchanged by getSettings; it is null until
     * setListener is called.
     */
    private ViewHost settings = null;

    @Override
    public boolean isReady(@NonNull Context c) {
        // Reports ready for any context, with no checks.
        return true;
    }

    @Override
    public boolean initModule(@NonNull Context c) {
        appContext = c;
        c.startService(new Intent(c, HookService.class));

        ActivityLifecycleHub.registerListener(new AppLockActivityCallbacks());
        lockManager = LockManager.getInstance(c);

        CommonAccessibilityService.addListener(AppLockAccessibilityService.getInstance());
        return true;
    }

    @Override
    public String getPackageName(@NonNull Context c) {
        // Answers with the lock mode stored in LockPreferences rather than a value read from
        // PackageManager.
        return LockPreferences.getInstance(c).getLockMode();
    }

    @Override
    public void startService(@NonNull Context c, Intent intent) {
        // When a lock is configured, the lifecycle callbacks' lockEnabled flag is cleared before
        // the intent starts, so it is already off when the activity launches; lockSelf then runs
        // with null arguments. Otherwise the intent is handed to launchUnlockThenIntent with true,
        // which decides when it starts.
        if (AppLockManager.getInstance().isLockConfigured(c)) {
            AppLockActivityCallbacks.lockEnabled = false;
            c.startActivity(intent);
            AppLockManager.getInstance().lockSelf(c, null, null);

        } else {
            AppLockManager.getInstance().launchUnlockThenIntent(c, intent, true);
        }
    }

    @Override
    public List<String> getNames(@NonNull Context c) {
        return AppLockDatabase.getPackageNames(c);
    }

    /**
     * Each factory returns a new fragment; a null Bundle leaves the fragment with no arguments
     * set.
     */
    public Fragment createSelectAppFragment(Bundle args) {
        Fragment f = new SelectAppFragment();
        if(args != null) {
            f.setArguments(args);
        }
        return f;
    }

    public Fragment createLockSettingFragment(Bundle args) {
        Fragment f = new LockSettingFragmentX();
        if(args != null) {
            f.setArguments(args);
        }
        return f;
    }

    public Fragment createMoreFragment(Bundle args) {
        Fragment f = new MoreFragment();
        if(args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public Intent createIntent(Context c, String intent) {
        Intent data = null;

        // Switching on a null key throws NullPointerException; any unlisted key leaves data null,
        // and null is returned.
        switch (intent) {
            case "locktimesetting":
                data = new Intent(c, LockTimeSettingActivity.class);
                break;
            case "hotapp":
                data = new Intent(c, HotAppActivity.class);
                break;
            case "wallpaper":
                data = new Intent(c, WallpaperActivity.class);
                break;
            case "advancedprotect":
                data = new Intent(c, AdvancedProtectActivity.class);
                break;
        }

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; for
        // example, "hotapp" built from a Service gets the flag, while the same key from an
        // Activity does not.
        if (data != null && !(c instanceof Activity)) {
            data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return data;
    }

    @Override
    public void bindService(ComponentName cn) {
        lockComponent = cn;
    }

    @Override
    public boolean isRunning() {
        boolean running = false;
        if (lockComponent != null) {
            PackageManager pm = appContext.getPackageManager();
            int state = pm.getComponentEnabledSetting(lockComponent);
            // Reports running only when the component has an explicit non-enabled setting, such as
            // COMPONENT_ENABLED_STATE_DISABLED; DEFAULT or ENABLED gives false.
            running = state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        return running;
    }

    @Override
    public void setListener(ViewHost host) {
        settings = host;
    }

    public ViewHost getSettings(){
        return settings;
    }
}

package com.lansavik.module.applock.setting;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.entry.AppLockModule;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.lock.LockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app list tab: tapping a row locks or unlocks that app in the app-lock database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "h3000dp")
public class SelectAppListTest {

    @Test
    public void togglesPersistAndTheListShowsLockedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        install(pm, "com.example.mail", "Mail");
        install(pm, "com.example.notes", "Notes");
        // a usage-access screen exists and the accessibility service is on, so taps are not
        // turned into permission prompts
        ResolveInfo usage = new ResolveInfo();
        usage.activityInfo = new ActivityInfo();
        usage.activityInfo.packageName = "com.android.settings";
        usage.activityInfo.name = "com.android.settings.UsageAccess";
        pm.addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usage);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gesture_locked", false)
                .putString("num_pwd", "1357").putString("pwd_help_question", "q")
                .putString("pwd_help_answer", "a").commit();
        AppLockDatabase.addAppWithDate(app, "com.example.mail", 100L);
        ModuleInjector.registerTo(new AppLockRegistrar());

        RecyclerView list = open();
        assertTrue(row(list, "Mail").isChecked());
        assertFalse(row(list, "Notes").isChecked());

        ((android.view.View) row(list, "Notes").getParent()).performClick();
        ((android.view.View) row(list, "Mail").getParent()).performClick();
        assertEquals(1, AppLockDatabase.getPackageNames(app).size());
        assertTrue(AppLockDatabase.getPackageNames(app).contains("com.example.notes"));
        assertTrue(LockManager.getInstance(app).isAppLocked("com.example.notes"));
        assertFalse(LockManager.getInstance(app).isAppLocked("com.example.mail"));

        list = open();
        assertTrue(row(list, "Notes").isChecked());
        assertFalse(row(list, "Mail").isChecked());
    }

    private static void install(ShadowPackageManager pm, String pkg, String label) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Shows the app list tab as the module creates it and waits for its app list to load. */
    private static RecyclerView open() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AppLockModule().createSelectAppFragment(null)).commitNow();
        RecyclerView list = host.get().findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(9000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        return list;
    }

    /** The lock box of the app row labelled name. */
    private static CheckBox row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View v = list.getChildAt(i);
            android.widget.TextView text = v.findViewById(R.id.text);
            if (text != null && name.contentEquals(text.getText())) {
                return v.findViewById(R.id.check);
            }
        }
        throw new AssertionError("no row " + name);
    }
}

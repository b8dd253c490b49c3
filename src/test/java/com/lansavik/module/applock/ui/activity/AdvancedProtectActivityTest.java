package com.lansavik.module.applock.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.lansavik.module.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advanced protection opens the accessibility settings and the maker's auto-start page by intent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvancedProtectActivityTest {

    @Test
    public void rowsOpenAccessibilityAndMakerPages() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AccessibilitySettings";
        pm.addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), settings);
        ComponentName bootStart = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        pm.addActivityIfNotPresent(bootStart);

        AdvancedProtectActivity screen = Robolectric.buildActivity(AdvancedProtectActivity.class).setup().get();
        screen.findViewById(R.id.advanced_2).performClick();
        screen.findViewById(R.id.advanced_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        assertTrue(started.toString(), started.contains(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        assertTrue(started.toString(), started.contains(bootStart.getClassName()));
        assertTrue(started.toString(), started.contains(TipsHelpActivity.class.getName()));
    }
}

package com.lansavik.module.shortcut;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.setting.LockSettingFragmentX;
import com.lansavik.module.shortcut.launcher.ShortcutHelper;
import com.lansavik.module.shortcut.plugin.ShortcutRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings' shortcut row has the shortcut plug-in pin the vault's launcher shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutJobTest {
    @Test
    public void shortcutRowPinsTheVaultShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModuleInjector.registerTo(new ShortcutRegistrar());
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        Intent open = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", LockSettingFragmentX.class.getName());
        MajorCommonActivity page = Robolectric.buildActivity(MajorCommonActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.shortcut).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        for (int i = 0; i < 30 && pinned.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        }
        assertEquals(1, pinned.size());
        assertEquals(app.getString(R.string.lock_shortcut_vault), pinned.get(0).getShortLabel().toString());
    }

    /** A vault shortcut that was removed (disabled) can be pinned again. */
    @Test
    public void removedShortcutIsPinnedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutHelper helper = new ShortcutHelper(app);
        Intent target = new Intent(app, MajorCommonActivity.class);
        helper.installShortcut(app.getString(R.string.lock_shortcut_vault), R.drawable.ic_safebox, false, target);
        helper.uninstallShortcuts(R.string.lock_shortcut_vault, target);
        helper.installShortcut(app.getString(R.string.lock_shortcut_vault), R.drawable.ic_safebox, false, target);
        assertEquals(1, helper.countShortcuts(R.string.lock_shortcut_vault));
    }
}

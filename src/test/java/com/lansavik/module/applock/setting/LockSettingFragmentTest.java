package com.lansavik.module.applock.setting;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AppLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old settings screen opened from the app list's menu: lock mode, pattern track and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockSettingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        Field instance = LockPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    @Test
    public void modeChoiceTrackSwitchAndUpdateMark() throws Exception {
        SelectAppActivity list = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.lock_setting);
        Intent next = shadowOf(list).getNextStartedActivity();
        MajorCommonActivity page = Robolectric.buildActivity(MajorCommonActivity.class, next).setup().get();
        LockSettingFragment settings = (LockSettingFragment) page.getSupportFragmentManager().findFragmentByTag("main");
        ListView rows = page.findViewById(android.R.id.list);

        // nothing stored yet: the unknown mode falls back to the third entry
        assertEquals("lock.after_exit_3", LockPreferences.getInstance(app).getLockMode());
        assertEquals("Lock after 3 minutes", settings.findPreference("lock_setting.mode").getSummary());

        click(rows, "lock_setting.mode");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listView);
        choices.performItemClick(null, 1, 1);
        assertEquals("lock.after_exit_1", LockPreferences.getInstance(app).getLockMode());
        assertEquals("Lock after 1 minute", settings.findPreference("lock_setting.mode").getSummary());
        assertFalse(dialog.isShowing());
        int modeBroadcasts = 0; // the fallback's and the choice's
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            modeBroadcasts += "com.mgyuun.module.applock.MODE_CHANGED".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(2, modeBroadcasts);

        // a pattern lock: the track switch is on and turning it off hides the pattern line
        assertTrue(((CheckBoxPreference) settings.findPreference("lock_setting.track")).isChecked());
        click(rows, "lock_setting.track");
        assertFalse(AppLockManager.getInstance().isShowGestureLine(app));

        // the local server offers version 2, so the version entry is marked as new
        SPreference version = (SPreference) settings.findPreference("lock_setting.version");
        for (int i = 0; i < 1000 && !version.hasNewVersion(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(version.hasNewVersion());
    }

    /** Taps the settings row of the preference with this key. */
    private static void click(ListView rows, String key) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}

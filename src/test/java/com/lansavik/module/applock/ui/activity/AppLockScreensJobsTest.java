package com.lansavik.module.applock.ui.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;

import com.lansavik.filepicker.module.PickerModuleInitializer;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.intruder.IntruderDb;
import com.lansavik.module.applock.lock.LockBase;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.promotion.AppEssentialFragment;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.ui.fragment.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intruder records and their settings, lock timing, the More tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockScreensJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DisplayHelper.init(app);
        PrefsInitializer.initAll(app);
    }

    /** The record list shows the photo, a tap previews it, the menu opens the settings with the stored threshold. */
    @Test
    public void intruderRecordsListPreviewAndSettings() throws Exception {
        File photo = new File(app.getFilesDir(), "intruder.jpg");
        photo.createNewFile();
        ContentValues row = new ContentValues();
        row.put("pkg_name", "com.example.mail");
        row.put("path", photo.getPath());
        row.put("date", 1000L);
        IntruderDb.getInstance(app).insert2(row);

        IntruderRecordActivity records = Robolectric.buildActivity(IntruderRecordActivity.class).setup().get();
        assertTrue(records.findViewById(R.id.take_a_try).getWidth() > 0 && records.findViewById(R.id.upgrade).getWidth() > 0);
        RecyclerView list = (RecyclerView) ((SimpleViewWithLoadingState) records.findViewById(R.id.loading)).getDataView();
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount()); // the date row and the photo
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        assertEquals(IntruderPreviewActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

        shadowOf(records).clickMenuItem(R.id.action_setting);
        Intent settings = shadowOf(records).getNextStartedActivity();
        assertEquals(IntruderSettingActivity.class.getName(), settings.getComponent().getClassName());
        LockPreferences.getInstance(app).putPreference("lock_setting.errorTime", 2);
        IntruderSettingActivity page = Robolectric.buildActivity(IntruderSettingActivity.class, settings).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        assertSame(page.findViewById(R.id.intruder_setting_container), prefs.getView().getParent());
        assertEquals(app.getResources().getStringArray(R.array.lock_intruder_error_time)[2],
                prefs.findPreference("wrong_time").getSummary().toString());
    }

    /** Relock after screen-off with the second delay; the app lock then uses that type and delay. */
    @Test
    public void lockTimingChoiceIsWhatTheLockUses() throws Exception {
        LockTimeSettingActivityX page = Robolectric.buildActivity(LockTimeSettingActivityX.class).setup().get();
        page.findViewById(R.id.lock_time_2).performClick();
        page.findViewById(R.id.lock_time_1).performClick();
        page.findViewById(R.id.lock_time_3).performClick();
        assertTrue(page.findViewById(R.id.lock_delay_2).isClickable()); // the delay switched on enables its rows
        assertEquals(app.getString(R.string.lock_delay_1m), ((TextView) page.findViewById(R.id.lock_delay_2_tv)).getText().toString());
        page.findViewById(R.id.lock_delay_2).performClick();
        Field f = LockManager.class.getDeclaredField("appLock");
        f.setAccessible(true);
        LockBase appLock = (LockBase) f.get(LockManager.getInstance(app));
        appLock.reloadSettings();
        assertEquals(1, appLock.getLockType());
        assertEquals(3, appLock.getDelayType()); // lock.after_exit_1
    }

    /** A wait chosen before the separate delay switch existed is kept on the first open. */
    @Test
    public void earlierWaitKeptOnFirstOpen() {
        LockPreferences prefs = LockPreferences.getInstance(app);
        prefs.putPreference("intruder_compatibility", true);
        prefs.setLockAfterScreen(true);
        prefs.putPreference("lock_mode", "lock.after_exit_half");
        try {
            Robolectric.buildActivity(LockTimeSettingActivityX.class).setup();
            assertEquals("lock.after_exit_half", prefs.getLockMode());
        } finally { // LockPreferences outlives the test: the other timing test starts from the defaults
            prefs.putPreference("key_lock_delay_enable", false);
            prefs.putPreference("key_lock_delay_time", "lock.after_exit_3");
        }
    }

    /** The photo vault, video vault and essential apps tiles open their screens. */
    @Test
    public void moreTabTilesOpenTheirScreens() {
        ModuleInjector.registerTo(new PickerModuleInitializer());
        ModuleInjector.getRegistry().initAll(app);
        Intent open = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", MoreFragment.class.getName());
        MajorCommonActivity page = Robolectric.buildActivity(MajorCommonActivity.class, open).setup().get();
        int[] tiles = {R.id.img_bg_photo, R.id.img_bg_video, R.id.img_bg_app};
        String[] screens = {"com.lansavik.filepicker.fragment.PhotoSafeFragment", "com.lansavik.filepicker.fragment.VideoSafeFragment",
                AppEssentialFragment.class.getName()};
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], shadowOf(page).getNextStartedActivity().getStringExtra("fragmentName"));
        }
    }
}

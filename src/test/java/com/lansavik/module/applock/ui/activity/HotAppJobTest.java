package com.lansavik.module.applock.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.HotAppAdapter;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.DownloadService;
import com.lansavik.module.applock.setting.AppLockDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.ApiServer;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot apps ranking from the local server; an installed one is locked from there and from the recommended apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotAppJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        DisplayHelper.init(app);
        PrefsInitializer.initAll(app);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    @Test
    public void hotAppsFromServerAndLockAnInstalledOne() throws Exception {
        ComponentName notes = new ComponentName("com.example.quicknotes", "com.example.quicknotes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        // A lock set up (PIN and help question) and the accessibility service on, as after the first run.
        AppLockManager lock = AppLockManager.getInstance();
        lock.setNumPassword(app, "1234");
        lock.setHelpQuestion(app, "q");
        lock.setHelpAnswer(app, "a");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        HotAppActivity page = Robolectric.buildActivity(HotAppActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((SimpleViewWithLoadingState) page.findViewById(R.id.loading)).getDataView();
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HotAppAdapter adapter = (HotAppAdapter) list.getAdapter();
        assertTrue(adapter.getItemCount() > 1);
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getPackageName().equals("com.example.quicknotes")) row = i;
        }
        assertEquals(2, adapter.getItem(row).getState()); // installed

        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(AppLockDatabase.getPackageNames(app).contains("com.example.quicknotes"));

        // The recommended apps to lock are picked from the installed ones and locked in one tap.
        AppLockDatabase.removeApp(app, "com.example.quicknotes");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        for (int i = 0; i < 1000 && !recommend.findViewById(R.id.btn_lock).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recommend.findViewById(R.id.btn_lock).performClick();
        assertTrue(recommend.isFinishing());
        assertTrue(AppLockDatabase.getPackageNames(app).contains("com.example.quicknotes"));
    }
}

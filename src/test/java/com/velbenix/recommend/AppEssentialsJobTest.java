package com.velbenix.recommend;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.lansavik.majorui.MajorCommonActivity;
import com.lornerex.data.model.AppInfo;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.lansavik.module.applock.promotion.AppChildFragment;
import com.lansavik.module.applock.promotion.AppEssentialFragment;
import com.velbenix.recommend.view.DownloadActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.velbenix.RecommendTestSupport;
import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: app essentials from the More tab. Two tabs of apps from the local server, installed apps
 * left out; the row button downloads, then offers install (through the FileProvider), then opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppEssentialsJobTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        // As the app's start does: the recommend module hands AppInfo's reader to the shared Gson.
        ModuleInjector.registerTo(new RecommendPluginRegistrar());
        ModuleInjector.getRegistry().initAll(app);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    private static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    private static RecyclerView await(Fragment tab, int count) throws Exception {
        RecommendTestSupport.await(() -> ((CommonAppFragment) tab).c.getAdapter() != null
                && ((CommonAppFragment) tab).c.getAdapter().getItemCount() == count);
        return ((CommonAppFragment) tab).c;
    }

    private static DownloadActionButton button(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (DownloadActionButton) list.getChildAt(0).findViewById(R.id.action);
    }

    @Test
    public void twoTabsDownloadInstallOpen() throws Exception {
        install("com.example.quicknotes");
        MajorCommonActivity.start(app, AppEssentialFragment.class.getName());
        Intent started = shadowOf(app).getNextStartedActivity();
        MajorCommonActivity activity = Robolectric.buildActivity(MajorCommonActivity.class, started).setup().get();
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag("main");
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof AppChildFragment) tabs.add(f);
        }
        assertEquals(2, tabs.size());

        // Top apps: six on the server, the installed one left out; top games: three.
        RecyclerView apps = await(tabs.get(0), 5);
        assertEquals(5, apps.getAdapter().getItemCount());
        assertEquals(3, await(tabs.get(1), 3).getAdapter().getItemCount());

        DownloadActionButton action = button(apps);
        assertEquals(DownloadActionButton.DownloadState.NULL, action.getState());
        action.performClick();
        AppInfo first = (AppInfo) ((AppListAdapter) apps.getAdapter()).getItem(0);
        AppDownloadManager manager = AppDownloadManager.getInstance(app);
        AppDownloadTask task = manager.findTask(first.getAppId(), first.getType());
        for (int i = 0; i < 500 && manager.getTaskState(task.getId()) != 3; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        action = button(apps);
        assertEquals(DownloadActionButton.DownloadState.COMPLETE, action.getState());
        assertEquals(100, action.getProgress());

        action.performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.lansavik.onelocker.fileprovider", installer.getData().getAuthority());

        String pkg = first.getPackageName();
        install(pkg);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        button(apps).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(pkg, open.getComponent().getPackageName());
        assertFalse(activity.isFinishing());
        assertTrue(new File(task.getSavePath()).exists());
    }
}

package com.velbenix.download;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.modules.download.DownloadModule;
import com.lornerex.data.model.AppInfo;
import com.velbenix.download.fragment.DownloadedFragment;
import com.velbenix.download.fragment.DownloadingFragment;
import com.velbenix.download.util.DownloadFiles;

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
import java.time.Duration;

import com.velbenix.RecommendTestSupport;
import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the download manager opened from the download notification. Tabs with counts; a paused
 * task resumed to completion moves to the downloaded tab; install goes through the FileProvider;
 * delete asks first and removes the task and its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerJobTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, new File("stubs/data"));
        server.start();
        ModuleInjector.getRegistry().registerModule("download", DownloadModule.class, new AppDownloadModule());
        manager = RecommendTestSupport.emptyDownloads(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppInfo app(long id, String pkg) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setPackageName(pkg);
        info.setVersion("1.0");
        info.setDownloadUrl(server.getBaseUrl() + "/files/apk/" + pkg + ".apk");
        return info;
    }

    private void awaitState(long id, int state) throws InterruptedException {
        for (int i = 0; i < 500 && manager.getTaskState(id) != state; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(state, manager.getTaskState(id));
    }

    private static ListView list(DownloadManagerActivity activity, Class<?> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (ListView) ((z.hol.loadingstate.view.ListViewWithLoadingState)
                        f.getView().findViewById(R.id.loading_list)).getDataView();
            }
        }
        throw new AssertionError(page);
    }

    private static View row(ListView list, int id) {
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void tabsResumeInstallDelete() throws Exception {
        AppInfo done = app(1001, "com.example.quicknotes");
        DownloadFiles.startDownload(done, manager);
        AppDownloadTask doneTask = manager.findTask(1001, done.getType());
        awaitState(doneTask.getId(), 3);
        AppInfo paused = app(1002, "com.example.pocketcleaner");
        DownloadFiles.startDownload(paused, manager);
        long pausedId = manager.findTask(1002, paused.getType()).getId();
        manager.pauseTask(pausedId);
        awaitState(pausedId, 2);

        Intent fromNotify = new Intent(app, DownloadManagerActivity.class).putExtra("fromNotify", 1);
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class, fromNotify).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Downloaded (1)", activity.getSupportActionBar().getTabAt(0).getText().toString());
        assertEquals("Downloading (1)", activity.getSupportActionBar().getTabAt(1).getText().toString());

        // Resume the paused task: it completes and moves to the downloaded tab.
        row(list(activity, DownloadingFragment.class), R.id.action).performClick();
        awaitState(pausedId, 3);
        assertEquals("Downloaded (2)", activity.getSupportActionBar().getTabAt(0).getText().toString());
        assertEquals("Downloading", activity.getSupportActionBar().getTabAt(1).getText().toString());

        ListView downloaded = list(activity, DownloadedFragment.class);
        row(downloaded, R.id.action).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("com.lansavik.onelocker.fileprovider", installer.getData().getAuthority());

        AppDownloadTask first = (AppDownloadTask) downloaded.getAdapter().getItem(0);
        String path = first.getSavePath();
        row(downloaded, R.id.delete).performClick();
        assertTrue(new File(path).exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getTask(first.getId()));
        assertFalse(new File(path).exists());
        assertEquals("Downloaded (1)", activity.getSupportActionBar().getTabAt(0).getText().toString());
    }
}

package com.velbenix.recommend;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.lansavik.majorui.MajorCommonActivity;
import com.lornerex.data.model.AppInfo;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.adapter.LauncherAdapter;
import com.velbenix.recommend.adapter.RecommendAdapter;
import com.velbenix.recommend.model.RecommendItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import com.velbenix.RecommendTestSupport;
import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.loadingstate.LoadingStateLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velbenix.RecommendTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the toolbox (list and paged grid) and the launcher themes, opened in the app's generic
 * fragment activity: the server's apps show, and an item's button starts its download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsAndThemesJobTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        ModuleInjector.registerTo(new RecommendPluginRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        manager = RecommendTestSupport.emptyDownloads(app);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    private static Fragment open(Class<? extends Fragment> screen) {
        MajorCommonActivity.start(RuntimeEnvironment.getApplication(), screen.getName());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The window is attached before the fragment starts loading, as on a device where the
        // first frame comes before the reply (a reply that finds no window is dropped).
        return Robolectric.buildActivity(MajorCommonActivity.class, started).create().visible().start()
                .resume().get().getSupportFragmentManager().findFragmentByTag("main");
    }

    private static RecyclerView list(Fragment f, int id, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) ((LoadingStateLayout) f.getView().findViewById(id)).getDataView();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private AppDownloadTask awaitTask(AppInfo info, int type) throws Exception {
        await(() -> manager.findTask(info.getAppId(), type) != null);
        return manager.findTask(info.getAppId(), type);
    }

    @Test
    public void toolboxListAndGridDownload() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        RecyclerView tools = list(open(MoreToolsFragment.class), R.id.grid, 4);
        tools.getChildAt(0).findViewById(R.id.action).performClick();
        AppInfo first = ((RecommendItem) ((RecommendAdapter) tools.getAdapter()).getElement(0)).getItem();
        assertEquals("com.example.quicknotes", first.getPackageName());
        assertNotNull(awaitTask(first, 1024));

        RecyclerView grid = list(open(MoreToolsFragment2.class), R.id.list, 4);
        grid.getChildAt(1).findViewById(R.id.action).performClick();
        AppInfo second = (AppInfo) ((AppListAdapter) grid.getAdapter()).getItem(1);
        assertEquals("com.example.pocketcleaner", second.getPackageName());
        assertNotNull(awaitTask(second, 1024));
    }

    @Test
    public void themeDialogDownloadsAsTheme() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        Fragment themes = open(ThemeLaunchersFragment.class);
        RecyclerView grid = list(themes, R.id.grid, 1);
        grid.getChildAt(0).performClick();
        themes.getActivity().getWindow().getDecorView().findViewById(R.id.ok).performClick();
        AppInfo theme = ((LauncherAdapter) grid.getAdapter()).getItem(0).getItem();
        assertEquals(1034, awaitTask(theme, 1034).getAppInfo().getType());
    }

    @Test
    public void emptyAndFailedListsShowTheirStates() throws Exception {
        File data = Files.createTempDirectory("rec").toFile();
        File apps = new File(data, "apps.json");
        Files.write(apps.toPath(), "[]".getBytes());
        server = ApiServer.serve(data);
        final LoadingStateLayout tools = (LoadingStateLayout) open(MoreToolsFragment.class).getView().findViewById(R.id.grid);
        await(tools::isEmpty);
        assertTrue(tools.isEmpty());

        // Not a list of apps: the server answers 500.
        Files.write(apps.toPath(), "{}".getBytes());
        final LoadingStateLayout grid = (LoadingStateLayout) open(MoreToolsFragment2.class).getView().findViewById(R.id.list);
        await(grid::isError);
        assertTrue(grid.isError());
    }
}

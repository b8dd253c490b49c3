package com.velbenix.recommend;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.modules.api.http.HttpClientFactory;
import com.lansavik.module.applock.promotion.AppRecommendFragment;
import com.lansavik.modules.recommend.RecommendProvider;
import com.lornerex.data.model.AppInfo;
import com.velbenix.download.DownloadManagerActivity;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.install.BdAppFragment;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.velbenix.recommend.reapp.RankListActivity;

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
import z.hol.loadingstate.view.SimpleAdapterViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.velbenix.RecommendTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the app store tabs, the recommend tabs under their banner, the master picks (server list, or the asset's when the server has
 * none) and the rank list show their apps and a tap downloads one; the download manager is
 * reached from the download notification and from the install-it page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreScreensJobTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        HttpClientFactory.setAppContext(app);
        DisplayHelper.init(app);
        // As the app's start does.
        ModuleInjector.registerTo(new RecommendPluginRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        manager = RecommendTestSupport.emptyDownloads(app);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    private MajorCommonActivity open(Class<? extends Fragment> screen) {
        MajorCommonActivity.start(app, screen.getName());
        return Robolectric.buildActivity(MajorCommonActivity.class, shadowOf(app).getNextStartedActivity())
                .create().visible().start().resume().get();
    }

    /** The list's rows once it holds count apps; the first row's button is tapped. */
    private AppInfo tapFirst(CommonAppFragment f, int count) throws Exception {
        RecyclerView list = f.c;
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.action).performClick();
        AppInfo first = (AppInfo) ((AppListAdapter) list.getAdapter()).getItem(0);
        await(() -> manager.findTask(first.getAppId(), first.getType()) != null);
        assertNotNull(manager.findTask(first.getAppId(), first.getType()));
        return first;
    }

    @Test
    public void storeTabsAndRankListDownload() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        Fragment store = open(AppMainFragment.class).getSupportFragmentManager().findFragmentByTag("main");
        View pager = store.getView().findViewById(R.id.pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
        // The featured tab shows first: six apps of the server's featured list.
        Fragment featured = store.getChildFragmentManager().getFragments().get(0);
        assertEquals("Quick Notes", tapFirst((CommonAppFragment) featured, 6).getName());

        ModuleInjector.<RecommendProvider>getModule("reapp", RecommendProvider.class).openRankList(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class, started).setup().get();
        Fragment top = rank.getSupportFragmentManager().findFragmentById(R.id.ra_rank_container);
        manager.deleteTask(manager.findTask(1001, new AppInfo().getType()).getId());
        assertEquals("Quick Notes", tapFirst((CommonAppFragment) top, 6).getName());
    }

    @Test
    public void recommendTabsUnderBanner() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        MajorCommonActivity host = open(AppRecommendFragment.class);
        ViewGroup strip = (ViewGroup) ((ViewGroup) host.findViewById(R.id.picture_scroll_container)).getChildAt(0);
        await(() -> strip.getChildCount() == 2);
        assertEquals(2, strip.getChildCount());
        Fragment featured = host.getSupportFragmentManager().findFragmentById(R.id.list);
        assertEquals("Quick Notes", tapFirst((CommonAppFragment) featured, 6).getName());
    }

    private ListView masterPicks(int count) throws Exception {
        ListView list = (ListView) ((SimpleAdapterViewWithLoadingState) open(DashiFragment.class)
                .findViewById(android.R.id.list)).getDataView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void masterPicksFromServerOrAsset() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        ListView list = masterPicks(10);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pocket Cleaner", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.action).performClick();
        assertNotNull(manager.findTask(1002, new AppInfo().getType()));
        server.stop();

        // The server has none: the English asset's four apps.
        File data = Files.createTempDirectory("rec").toFile();
        Files.write(new File(data, "apps.json").toPath(), "[]".getBytes());
        server = ApiServer.serve(data);
        list = masterPicks(4);
        assertEquals("File Master", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void downloadManagerFromNotificationAndInstallIt() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        AppInfo info = new AppInfo();
        info.setId(1001);
        info.setPackageName("com.example.quicknotes");
        info.setDownloadUrl(server.getBaseUrl() + "/files/apk/com.example.quicknotes.apk");
        com.velbenix.download.util.DownloadFiles.startDownload(info, manager);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent fromNotify = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DownloadManagerActivity.class.getName(), fromNotify.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(DownloadManagerActivity.class, fromNotify).setup().get());

        open(BdAppFragment.class).findViewById(R.id.download_manage).performClick();
        Intent fromPage = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), fromPage.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(DownloadManagerActivity.class, fromPage).setup().get());
    }
}

package com.velbenix.recommend.reapp;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorCommonActivity;
import com.lornerex.data.model.AppInfo;
import com.velbenix.recommend.R;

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
import java.util.function.BooleanSupplier;

import com.velbenix.RecommendTestSupport;
import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;
import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recommend-apps screens against the local server: the feature tools
 * grid and the category list it opens (rows from the server, a tap downloads), the list's banner,
 * empty and error states, and search (hot words, suggestions while typing, results, no results).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendAppsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        ModuleInjector.registerTo(new RecommendPluginRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        DisplayHelper.init(app);
        manager = RecommendTestSupport.emptyDownloads(app);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    private static void await(BooleanSupplier done) throws Exception {
        RecommendTestSupport.await(done::getAsBoolean);
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MajorCommonActivity openList(Bundle args) {
        MajorCommonActivity.startWithArgs(app, RaListFragment.class.getName(), args);
        return Robolectric.buildActivity(MajorCommonActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static SimpleViewWithLoadingState states(MajorCommonActivity host) {
        return (SimpleViewWithLoadingState) host.findViewById(R.id.list);
    }

    @Test
    public void featureToolsOpenACategoryAndDownload() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.batterywatch";
        shadowOf(app.getPackageManager()).installPackage(installed);
        MajorCommonActivity.start(app, RaFeatureToolsFragment.class.getName());
        MajorCommonActivity host = Robolectric.buildActivity(MajorCommonActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Fragment tools = host.getSupportFragmentManager().findFragmentByTag("main");
        tools.setUserVisibleHint(true); // it loads when its tab is first shown

        // The tools apps from the server, the installed one left out; a tap downloads the app.
        RecyclerView apps = (RecyclerView) host.findViewById(R.id.list);
        await(() -> apps.getAdapter() != null);
        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals("Quick Notes", ((TextView) row(apps, 0).findViewById(R.id.title)).getText().toString());
        row(apps, 0).performClick();
        assertNotNull(manager.findTask(1001, new AppInfo().getType()));

        // Six categories; the first opens its list, titled, with the server's apps.
        RecyclerView categories = (RecyclerView) host.findViewById(R.id.tools_list);
        assertEquals(6, categories.getAdapter().getItemCount());
        row(categories, 0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        MajorCommonActivity list = Robolectric.buildActivity(MajorCommonActivity.class, open).setup().get();
        assertEquals("实用工具", list.getSupportActionBar().getTitle());
        RecyclerView rows = (RecyclerView) states(list).getDataView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        row(rows, 1).findViewById(R.id.action).performClick();
        AppDownloadTask task = manager.findTask(1002, new AppInfo().getType());
        assertEquals(10103, ((z.hol.model.AppItem) task.getAppInfo()).getPosition());
    }

    @Test
    public void listsWithBannerEmptyAndError() throws Exception {
        Bundle args = new Bundle();
        args.putString("pkey", "rootmb_topgame");
        args.putString("bankey", "onelocker_index_1");
        args.putBoolean("startOnCreated", true);
        MajorCommonActivity host = openList(args);
        RecyclerView rows = (RecyclerView) states(host).getDataView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        View banner = row(rows, 0);
        assertTrue(banner instanceof ImageView);
        banner.performClick();
        assertEquals(server.getBaseUrl() + "/files/apk/com.example.quicknotes.apk",
                shadowOf(host).getNextStartedActivity().getDataString());

        args.remove("bankey");
        args.putString("pkey", "no_such_list");
        SimpleViewWithLoadingState empty = states(openList(args));
        await(() -> empty.getState() == LoadingStateLayout.State.EMPTY);

        // The plain list (launchers) loads by itself.
        MajorCommonActivity.start(app, SimpleRaListFragment.class.getName());
        MajorCommonActivity simple = Robolectric.buildActivity(MajorCommonActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView launchers = (RecyclerView) states(simple).getDataView();
        await(() -> launchers.getAdapter() != null && launchers.getAdapter().getItemCount() == 1);

        System.setProperty(ApiServer.BASE_PROPERTY, server.getBaseUrl() + "/down");
        args.putString("pkey", "rootmb_topapp");
        SimpleViewWithLoadingState failed = states(openList(args));
        await(() -> failed.getState() == LoadingStateLayout.State.ERROR);
    }

    @Test
    public void searchHotWordsSuggestionsResults() throws Exception {
        RaSearchActivity search = Robolectric.buildActivity(RaSearchActivity.class).setup().get();
        RecyclerView hot = (RecyclerView) search.findViewById(R.id.hot_key_list);
        RecyclerView recommended = (RecyclerView) search.findViewById(R.id.recom_list);
        await(() -> recommended.getAdapter() != null);
        assertEquals(4, recommended.getAdapter().getItemCount());
        assertEquals(4, hot.getAdapter().getItemCount());

        // Typing asks for suggestions once the typing pauses.
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.search);
        input.requestFocus();
        input.setText("ba");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, input.getAdapter().getCount()); // none asked for before the typing pauses
        await(() -> input.getAdapter().getCount() == 2);
        assertEquals("battery", input.getAdapter().getItem(0));

        // A hot word is searched; its results replace the hot words and recommendations.
        TextView cleaner = (TextView) row(hot, 0);
        assertEquals("cleaner", cleaner.getText().toString());
        cleaner.performClick();
        await(() -> search.getSupportFragmentManager().findFragmentByTag("result") != null
                && ((RecyclerView) ((SimpleViewWithLoadingState) search.findViewById(R.id.list)).getDataView()).getAdapter() != null);
        SimpleViewWithLoadingState results = (SimpleViewWithLoadingState) search.findViewById(R.id.list);
        assertEquals(1, ((RecyclerView) results.getDataView()).getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) hot.getParent()).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, input.getAdapter().getCount()); // text set from a hot word asks for no suggestions

        input.setText("zzzz");
        search.findViewById(R.id.icon_search).performClick();
        await(() -> results.getState() == LoadingStateLayout.State.EMPTY);
    }
}

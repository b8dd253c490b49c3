package com.velbenix.recommend.install;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.modules.api.http.HttpClientFactory;
import com.velbenix.recommend.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import com.velbenix.RecommendTestSupport;
import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.velbenix.RecommendTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the install-it page, opened in the app's generic fragment activity on Wi-Fi: the server's
 * top apps under a header, a tap on one downloads it; the one-tap popup downloads its checked
 * apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallItJobTest {
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        // As the app's start does.
        HttpClientFactory.setAppContext(app);
        DisplayHelper.init(app);
        ModuleInjector.registerTo(new RecommendPluginRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        manager = RecommendTestSupport.emptyDownloads(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    @Test
    public void topAppsAndPopupDownload() throws Exception {
        MajorCommonActivity.start(app, BdAppFragment.class.getName());
        Intent started = shadowOf(app).getNextStartedActivity();
        MajorCommonActivity activity = Robolectric.buildActivity(MajorCommonActivity.class, started).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // A header and the six top apps in the grid.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        assertEquals(7, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("Quick Notes", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        list.getChildAt(1).performClick();
        await(() -> manager.findTask(1001, 1024) != null);
        assertNotNull(manager.findTask(1001, 1024));

        // The popup lists the two uninstalled apps of its own list, both checked.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("rec_ins_it") != null);
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("rec_ins_it");
        Button all = (Button) ((DialogFragment) popup).getDialog().findViewById(R.id.download_all);
        await(() -> all.getText().toString().endsWith("(2)"));
        all.performClick();
        await(() -> manager.findTask(1003, 1024) != null && manager.findTask(1010, 1024) != null);
        assertNotNull(manager.findTask(1003, 1024));
        assertNotNull(manager.findTask(1010, 1024));
    }
}

package com.lansavik.sta.analytics;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.modules.stats.StatisticsModule;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.stats.StatTracker;
import com.lansavik.onelocker.ui.fragment.MenuLeftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.ApiServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drawer clicks are stored and uploaded in a batch to the local server; a refused or offline upload keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsUploadTest {

    private final ApiServer server = new ApiServer(0, new File("stubs/data"));

    @Test
    public void drawerEventsAreKeptOnFailureAndUploadedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start();
        try {
            // As MyApplication.initApp does.
            PrefsInitializer.initAll(app);
            SessionConfig config = SessionConfig.getInstance();
            config.setTag("onelocker");
            config.setLogEnabled(true);
            StatTracker.getInstance().initContext(app);
            ProxyHolder.setInstance(StatTracker.getInstance());
            // The upload address is not in the tree; first a path that the server refuses.
            config.setChannel(server.getBaseUrl() + "/stat/none");

            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MenuLeftFragment()).commitNow();
            host.findViewById(R.id.btn_help).performClick();
            host.findViewById(R.id.btn_feedback).performClick();
            host.findViewById(R.id.btn_aboutUs).performClick();
            upload(3);
            assertEquals(0, server.getUploads().size());

            config.setChannel(server.getBaseUrl() + "/stat/upload");
            for (int i = 0; i < 9; i++) {
                ProxyHolder.getInstance(StatisticsModule.class).onMenuItemClick();
            }
            // 12 entries: deleted in a batch of ten and a last partial batch.
            List<Map<String, String>> uploads = upload(3 + 12);
            assertEquals(12, uploads.size());
            assertEquals("onelocker", uploads.get(0).get("LogType"));
            assertEquals("1", uploads.get(0).get("SubType"));

            // Accepted entries are cleared: the next batch carries only the new event.
            ProxyHolder.getInstance(StatisticsModule.class).onHelpClick();
            upload(3 + 12 + 1);
            assertEquals(13, server.getUploads().size());

            // Offline, the upload waits 3 minutes and the event stays until then.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            ProxyHolder.getInstance(StatisticsModule.class).onAboutClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(13, server.getUploads().size());
            shadowOf(cm).setActiveNetworkInfo(online);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals(14, upload(3 + 12 + 1 + 1).size());
        } finally {
            server.stop();
        }
    }

    /** Lets the 10 s upload delay pass, then waits until `reports` reports (sent or refused) are logged in all. */
    private List<Map<String, String>> upload(int reports) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("STS").size() < reports; i++) {
            Thread.sleep(50);
            // An upload still running when the delay ends puts the next one back by 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return server.getUploads();
    }
}

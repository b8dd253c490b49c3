package com.lansavik.general.config;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud config job: fetched from the server named by "lansavik.api.base", then served from the day-long file cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String query;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/get", exchange -> {
            hits.incrementAndGet();
            query = exchange.getRequestURI().getQuery();
            byte[] body = "[{\"ckey\":\"ad\",\"cvalue\":\"on\"}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("lansavik.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("product_code", "p1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("lansavik.api.base");
    }

    private HashMap<String, String> fetch() throws Exception {
        final HashMap<String, String>[] got = new HashMap[1];
        ConfigManager manager = new ConfigManager(RuntimeEnvironment.getApplication(), true);
        manager.setCallback(config -> got[0] = config);
        manager.fetchConfig();
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void fetchesThenCachesUntilExpiry() throws Exception {
        assertEquals("on", fetch().get("ad"));
        assertTrue(query.contains("productcode=p1"));
        assertEquals("on", fetch().get("ad"));
        assertEquals(1, hits.get());

        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".conf.cache");
        cache.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertEquals("on", fetch().get("ad"));
        assertEquals(2, hits.get());
    }
}

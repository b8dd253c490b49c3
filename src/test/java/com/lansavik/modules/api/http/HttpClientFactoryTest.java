package com.lansavik.modules.api.http;

import android.app.Application;

import com.lansavik.modules.api.util.ResponseTransformers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A Retrofit service from HttpClientFactory, pointed at a local server by lansavik.api.base. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientFactoryTest {

    static class Item {
        String name;
    }

    interface Api {
        @GET("items")
        Observable<DataResponse<List<Item>>> items(@Query("page") int page);
    }

    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("lansavik.api.base");
        if (server != null) server.stop(0);
    }

    @Test
    public void createServiceCallsTheLocalServer() throws Exception {
        final String[] seen = new String[2];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().toString();
            seen[1] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = "{\"data\":[{\"name\":\"one\"},{\"name\":\"two\"}]}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("lansavik.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        HttpClientFactory.setAppContext(RuntimeEnvironment.getApplication());

        Api api = HttpClientFactory.createService(Api.class, "http://api.vendor.example/v2", false, true);
        List<Item> items = api.items(3).compose(ResponseTransformers.<List<Item>>unwrap()).toBlocking().single();

        assertEquals(2, items.size());
        assertEquals("two", items.get(1).name);
        assertEquals("/v2/items?page=3", seen[0]);
        assertTrue(seen[1], seen[1].startsWith("Apache okhttp/") && seen[1].contains("android/"));
    }
}

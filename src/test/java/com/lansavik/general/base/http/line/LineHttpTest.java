package com.lansavik.general.base.http.line;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.RequestHandle;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LineHttp.get through LineHttpClient and CacheAwareHandler, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineHttpTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            hits.incrementAndGet();
            byte[] body = "[1,2]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A LineHandler that keeps the last result delivered to it on the main thread. */
    static class Target extends LineHandler {
        int status = -1;
        HttpResult result;

        @Override
        public void onSuccess(int requestCode, int statusCode, Header[] headers, HttpResult r) {
            status = statusCode;
            result = r;
        }

        @Override
        public void onFailure(int requestCode, int statusCode, Header[] headers, HttpResult r, Throwable error) {
            status = statusCode;
            result = r;
        }
    }

    /** Parses the body into the result, and answers a 304 from the cache as a success (as the promo lists do). */
    static class Handler extends LoggingResponseHandler {
        final String cached;

        Handler(Target target, String cached) {
            super(1, target);
            this.cached = cached;
        }

        @Override
        public HttpResult fillResult(int statusCode, Header[] headers, String body, HttpResult result) {
            result.setValue(body);
            return result;
        }

        @Override
        public HttpResult parseFailure(int statusCode, Header[] headers, String body, Throwable error) {
            return statusCode == 304 ? fillResult(statusCode, headers, body, newResult()) : super.parseFailure(statusCode, headers, body, error);
        }

        @Override
        public int getRetryDelay(int statusCode, Header[] headers, String body, Throwable error) {
            return statusCode == 304 ? 304 : 0;
        }

        @Override
        public boolean isCacheable() {
            return cached != null;
        }

        @Override
        public CachedBody getBody() {
            return new CachedBody(new ByteArrayInputStream(cached.getBytes()), cached.length());
        }
    }

    private Target get(String cached) throws Exception {
        Target target = new Target();
        RequestHandle handle = LineHttp.get("http://127.0.0.1:" + server.getAddress().getPort() + "/list", null, new Handler(target, cached));
        for (int i = 0; i < 500 && (target.status == -1 || !handle.isFinished()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(handle.isFinished());
        return target;
    }

    @Test
    public void getFetchesFromServer() throws Exception {
        Target target = get(null);
        assertEquals(200, target.status);
        assertEquals("[1,2]", target.result.getValue());
        assertEquals(1, hits.get());
    }

    @Test
    public void freshCacheAnswersWithoutNetwork() throws Exception {
        Target target = get("[3]");
        assertEquals(304, target.status);
        assertEquals("[3]", target.result.getValue());
        assertEquals(0, hits.get());
    }
}

package z.hol.download.core.base;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Engine states, pause and Range resume, the task list kept across restarts, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadEngineTest {
    static class Engine extends DownloadEngine<BaseDownloadTask> {
        Engine(Context c) {
            super(c, "test_tasks.dat", 2);
        }

        long add(long key, String url, String path) {
            return addTask(new BaseDownloadTask(), key, 1024, url, path, "t" + key, null, true);
        }
    }

    private HttpServer server;
    private final byte[] body = new byte[64 * 1024];
    private volatile CountDownLatch gate;
    private final List<String> events = new ArrayList<String>();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length / 2 - from > 0 ? body.length / 2 - from : 0);
                out.flush();
                CountDownLatch g = gate;
                if (g != null) {
                    try {
                        g.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                int mid = Math.max(from, body.length / 2);
                out.write(body, mid, body.length - mid);
            } catch (java.io.IOException ignored) {
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadListener recorder() {
        return new DownloadListener() {
            public void onTaskAdded(long id) { events.add("added"); }
            public void onTaskStarted(long id) { events.add("started"); }
            public void onTaskResumed(long id) { events.add("resumed"); }
            public void onTaskPaused(long id) { events.add("paused"); }
            public void onTaskCompleted(long id) { events.add("completed"); }
            public void onTaskRemoved(long id) { events.add("removed"); }
        };
    }

    private void await(Engine e, long id, int state) throws InterruptedException {
        for (int i = 0; i < 500 && e.getTaskState(id) != state; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, e.getTaskState(id));
    }

    @Test
    public void pauseResumeCompleteAndRestart() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk";
        String path = new File(dir, "x_1.0_5.apk").getPath();
        gate = new CountDownLatch(1);
        Engine engine = new Engine(RuntimeEnvironment.getApplication());
        engine.addListener(recorder());
        long id = engine.add(5, url, path);
        for (int i = 0; i < 500 && new File(path + ".zdt").length() < body.length / 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(engine.pauseTask(id));
        gate.countDown();
        await(engine, id, DownloadEngine.STATE_PAUSED);
        Thread.sleep(100);
        assertFalse(new File(path).exists());

        // A new engine over the same store sees the paused task and its bytes.
        Engine again = new Engine(RuntimeEnvironment.getApplication());
        BaseDownloadTask restored = again.findTask(5, 1024);
        assertEquals(DownloadEngine.STATE_PAUSED, restored.getStatus());
        assertEquals(body.length / 2, restored.getDownloadedSize());

        gate = null;
        again.addListener(recorder());
        assertTrue(again.startTask(restored.getId()));
        await(again, restored.getId(), DownloadEngine.STATE_COMPLETED);
        assertEquals(body.length, new File(path).length());
        assertEquals(100, again.getTask(restored.getId()).getProgress());
        assertEquals("[added, started, paused, resumed, completed]", events.toString());

        again.deleteTask(restored.getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertNull(new Engine(RuntimeEnvironment.getApplication()).getTask(restored.getId()));
    }
}

package z.hol.net.download;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Range resume into path.zdt, rename at completion, restart when the server ignores Range. */
public class DownloaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = new byte[100000];
    private final List<String> ranges = new ArrayList<String>();
    private boolean honourRange = true;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = 0;
            if (range != null && honourRange) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                ex.sendResponseHeaders(206, body.length - from);
            } else {
                ex.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private int download(String path) {
        return download("/a.apk", path);
    }

    private int download(String file, String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + file;
        return new Downloader(7, url, path, new Downloader.Listener() {
            public void onPrepare(long id) { events.add("prepare"); }
            public void onAdd(long id) { }
            public void onStart(long id, long done, long total) { events.add("start " + done + "/" + total); }
            public void onProgress(long id, long done, long total) { }
            public void onError(long id, int code) { events.add("error " + code); }
            public void onCancel(long id) { events.add("cancel"); }
            public void onWait(long id) { }
            public void onPause(long id) { events.add("pause"); }
            public void onComplete(long id) { events.add("complete"); }
        }).download();
    }

    private String partial(int bytes) throws Exception {
        String path = new File(dir.getRoot(), "app/com.x_1.0_42.apk").getPath();
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path + ".zdt")) {
            out.write(body, 0, bytes);
        }
        return path;
    }

    @Test
    public void resumesWithRangeAndRenamesTempFile() throws Exception {
        String path = partial(40000);
        assertEquals(Downloader.RESULT_COMPLETE, download(path));
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
        assertEquals(Arrays.asList("prepare", "start 40000/100000", "complete"), events);
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(path + ".zdt").exists());
    }

    @Test
    public void startsOverWhenServerIgnoresRange() throws Exception {
        honourRange = false;
        String path = partial(40000);
        assertEquals(Downloader.RESULT_COMPLETE, download(path));
        assertEquals("start 0/100000", events.get(1));
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void httpErrorKeepsNoFile() throws Exception {
        String path = new File(dir.getRoot(), "missing.apk").getPath();
        assertEquals(Downloader.ERROR_HTTP, download("/none", path));
        assertEquals("error " + Downloader.ERROR_HTTP, events.get(1));
        assertFalse(new File(path).exists());
    }
}

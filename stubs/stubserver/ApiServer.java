// Stand-in for the vendor's web APIs (app promotion store, wallpapers, update check, cloud config,
// statistics upload), which cannot be reached here. A small HTTP server on 127.0.0.1 that answers
// each request the app makes from the data files in stubs/data (see stubs/data/README.md); the
// statistics uploads and intruder reports it receives are recorded.
//
// The app keeps its base URLs as written; where one is used, the area's owner reads the system
// property lansavik.api.base (e.g. http://127.0.0.1:8765) and, when it is set, replaces the URL's
// scheme and host with it, keeping the path. Paths served (GET unless said):
//   /v2/app/promolist        type, appclass, pagesize, pageno (also Type, PageSize)  -> page
//   /v2/app/search           keyword, order, pagesize, pageno                         -> page
//   /v2/app/hotword2         showtype, pagesize, pageno                              -> page of words
//   /v2/app/getcompletionstr key                                                      -> [string]
//   /v2/system/banner        type                                                     -> [banner]
//   /api/checkupdate         productCode, versionCode                                 -> {data}
//   /picture/list            order, pageno                                            -> page
//   /picture/down            id                                                       -> {data: url}
//   /config/get              productcode                                              -> [{ckey,cvalue}]
//   POST /stat/upload        form fields (LogType, SubType, UserData), recorded       -> "ok"
//   /stat/uploads            the recorded uploads                                     -> [{field: value}]
//   POST /intruder/report    the intruder photo mail (form or multipart), recorded    -> "ok"
//   /intruder/reports        the recorded reports                                     -> [{field: value}]
//   /files/...               files under stubs/data/files, with Range (GET, HEAD)
// A page is {"pageCount","pageNo","dataCount","data"} plus "pagecount"/"pageno" as the applock
// client names them. A type with no data falls back to the type without its last "_xx" part
// (localized and country types such as "x_en" or "x_us").
// Run: java -cp target/classes:<gson jar> stubserver.ApiServer PORT [DATA_DIR]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class ApiServer {
    /** The system property the app's HTTP clients read for the base URL of this server. */
    public static final String BASE_PROPERTY = "lansavik.api.base";
    private static final String BASE_MARK = "{base}";

    private final int requestedPort;
    private final File dataDir;
    private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    /** port 0 picks a free port; dataDir holds the data files (normally stubs/data). */
    public ApiServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ApiServer PORT [DATA_DIR]");
            System.exit(2);
        }
        ApiServer s = new ApiServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
        s.verbose = true;
        s.start();
        System.out.println("vendor API stand-in at " + s.getBaseUrl() + " (-D" + BASE_PROPERTY + "=" + s.getBaseUrl() + ")");
    }

    /**
     * Starts on a free port of 127.0.0.1 with the data in dataDir and points the lansavik.api.base
     * setting at it, as the start command and the job tests run the app against it.
     */
    public static ApiServer serve(File dataDir) throws IOException {
        ApiServer server = new ApiServer(0, dataDir);
        server.start();
        System.setProperty(BASE_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Stops the server and clears the lansavik.api.base setting that serve set. */
    public void stopServing() {
        stop();
        System.clearProperty(BASE_PROPERTY);
    }

    public synchronized void start() throws IOException {
        if (!new File(dataDir, "apps.json").isFile()) {
            throw new IOException("no data files in " + dataDir.getAbsolutePath());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the lansavik.api.base property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The statistics uploads received so far, each as its form fields. */
    public List<Map<String, String>> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /**
     * The intruder reports received so far, each as its fields; a file part is given as
     * "FILENAME (N bytes)".
     */
    public List<Map<String, String>> getIntruderReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            String base = baseFor(ex);
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/stat/upload")) {
                q.putAll(parseBody(ex));
                uploads.add(q);
                send(ex, 200, "text/plain", "ok");
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/intruder/report")) {
                q.putAll(parseBody(ex));
                reports.add(q);
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/intruder/reports")) {
                sendJson(ex, new Gson().toJsonTree(getIntruderReports()));
            } else if (path.equals("/stat/uploads")) {
                sendJson(ex, new Gson().toJsonTree(getUploads()));
            } else if (path.equals("/v2/app/promolist")) {
                sendJson(ex, page(promoList(base, param(q, "type"), intParam(q, "appclass", -1)), q, 20));
            } else if (path.equals("/v2/app/search")) {
                sendJson(ex, page(search(base, param(q, "keyword"), param(q, "order")), q, 20));
            } else if (path.equals("/v2/app/hotword2")) {
                sendJson(ex, page(hotWords(param(q, "showtype")), q, 9));
            } else if (path.equals("/v2/app/getcompletionstr")) {
                sendJson(ex, completions(param(q, "key")));
            } else if (path.equals("/v2/system/banner")) {
                JsonElement banners = byType(load("banners.json", base).getAsJsonObject(), param(q, "type"));
                sendJson(ex, banners == null ? new JsonArray() : banners);
            } else if (path.equals("/api/checkupdate")) {
                sendJson(ex, checkUpdate(base, intParam(q, "versioncode", 0)));
            } else if (path.equals("/picture/list")) {
                sendJson(ex, page(wallpapers(base, param(q, "order")), q, 12));
            } else if (path.equals("/picture/down")) {
                String url = wallpaperUrl(base, intParam(q, "id", -1));
                if (url == null) {
                    send(ex, 404, "text/plain", "no such picture");
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("data", url);
                    sendJson(ex, o);
                }
            } else if (path.equals("/config/get")) {
                sendJson(ex, load("config.json", base));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException | IOException e) {
            if (verbose) {
                e.printStackTrace();
            }
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- data ----

    private List<JsonObject> apps(String base) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : load("apps.json", base).getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            if (app.has("apk")) {
                File apk = dataFile("files/" + app.get("apk").getAsString());
                app.addProperty("directurl", base + "/files/" + app.get("apk").getAsString());
                app.addProperty("size", ((apk.length() + 1023) / 1024) + "K");
                app.addProperty("hash", md5(apk));
            }
            out.add(app);
        }
        return out;
    }

    /** The apps of a type (falling back as described above), filtered by appclass when >= 0. */
    private List<JsonObject> promoList(String base, String type, int appclass) throws IOException {
        List<JsonObject> all = apps(base);
        for (String t = type; t != null; t = shorter(t)) {
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject app : all) {
                if (contains(app.getAsJsonArray("types"), t)
                        && (appclass < 0 || app.get("appclass").getAsInt() == appclass)) {
                    hit.add(app);
                }
            }
            if (!hit.isEmpty()) {
                return strip(hit);
            }
        }
        return Collections.emptyList();
    }

    private List<JsonObject> search(String base, String keyword, String order) throws IOException {
        List<JsonObject> hit = new ArrayList<>();
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        for (JsonObject app : apps(base)) {
            String text = (app.get("name").getAsString() + " " + app.get("packagename").getAsString() + " "
                    + app.get("descbrief").getAsString()).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && text.contains(k)) {
                hit.add(app);
            }
        }
        if ("hot".equals(order)) {
            hit.sort((a, b) -> Long.compare(b.get("downtimes").getAsLong(), a.get("downtimes").getAsLong()));
        }
        return strip(hit);
    }

    private List<JsonObject> hotWords(String showtype) throws IOException {
        JsonElement words = byType(load("hotwords.json", "").getAsJsonObject(),
                showtype == null || showtype.isEmpty() ? "search_grank" : showtype);
        List<JsonObject> out = new ArrayList<>();
        if (words != null) {
            for (JsonElement w : words.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("name", w);
                o.add("keyword", w);
                out.add(o);
            }
        }
        return out;
    }

    /** Hot words and app names that start with the key (case ignored), each once. */
    private JsonArray completions(String key) throws IOException {
        JsonArray out = new JsonArray();
        if (key == null || key.isEmpty()) {
            return out;
        }
        String k = key.toLowerCase(Locale.ROOT);
        List<String> candidates = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : load("hotwords.json", "").getAsJsonObject().entrySet()) {
            for (JsonElement w : e.getValue().getAsJsonArray()) {
                candidates.add(w.getAsString());
            }
        }
        for (JsonObject app : apps("")) {
            candidates.add(app.get("name").getAsString());
        }
        for (String c : candidates) {
            JsonPrimitive p = new JsonPrimitive(c);
            if (c.toLowerCase(Locale.ROOT).startsWith(k) && !out.contains(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /** {"data": {...}} with the latest version; needUpdate when the caller's version is older. */
    private JsonObject checkUpdate(String base, int versionCode) throws IOException {
        JsonObject u = load("update.json", base).getAsJsonObject();
        String apk = u.remove("apk").getAsString();
        u.addProperty("DownUrl", base + "/files/" + apk);
        u.addProperty("Hash", md5(dataFile("files/" + apk)));
        u.addProperty("needUpdate", versionCode < u.get("VersionCode").getAsInt());
        JsonObject o = new JsonObject();
        o.add("data", u);
        return o;
    }

    /** Wallpapers, best rated first for order "rate", newest (highest id) first otherwise. */
    private List<JsonObject> wallpapers(String base, String order) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : load("wallpapers.json", base).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        final String key = "rate".equals(order) ? "rate" : "id";
        list.sort((a, b) -> Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble()));
        return strip(list);
    }

    private String wallpaperUrl(String base, int id) throws IOException {
        for (JsonElement e : load("wallpapers.json", base).getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("id").getAsInt() == id) {
                return base + "/files/" + w.get("file").getAsString();
            }
        }
        return null;
    }

    private static JsonElement byType(JsonObject map, String type) {
        for (String t = type; t != null; t = shorter(t)) {
            if (map.has(t)) {
                return map.get(t);
            }
        }
        return null;
    }

    /** "a_b_en" -> "a_b", "a" -> null. */
    private static String shorter(String type) {
        int i = type.lastIndexOf('_');
        return i > 0 ? type.substring(0, i) : null;
    }

    private static boolean contains(JsonArray arr, String s) {
        return arr != null && arr.contains(new JsonPrimitive(s));
    }

    /** Copies without the data files' own keys (types, appclass, apk, file). */
    private static List<JsonObject> strip(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            JsonObject c = o.deepCopy();
            c.remove("types");
            c.remove("appclass");
            c.remove("apk");
            c.remove("file");
            out.add(c);
        }
        return out;
    }

    /** One page (pagesize, 1-based pageno from the query) of the items. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> q, int defaultSize) {
        int size = Math.max(1, intParam(q, "pagesize", defaultSize));
        int no = Math.max(1, intParam(q, "pageno", 1));
        int count = Math.max(1, (items.size() + size - 1) / size);
        JsonArray data = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) {
            data.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageCount", count);
        o.addProperty("pageNo", no);
        o.addProperty("dataCount", items.size());
        o.addProperty("pagecount", count);
        o.addProperty("pageno", no);
        o.add("data", data);
        return o;
    }

    private JsonElement load(String name, String base) throws IOException {
        byte[] bytes = readAll(new FileInputStream(dataFile(name)));
        String text = new String(bytes, StandardCharsets.UTF_8).replace(BASE_MARK, base);
        return new JsonParser().parse(text);
    }

    private File dataFile(String name) throws IOException {
        File f = new File(dataDir, name).getCanonicalFile();
        if (!f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
            throw new IOException("outside the data folder: " + name);
        }
        return f;
    }

    private static String md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private String baseFor(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
    }

    /** A file under data/files; a "Range: bytes=a-b" header gets 206 with that part, or 416. */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f;
        try {
            f = dataFile("files/" + URLDecoder.decode(name, "UTF-8"));
        } catch (IOException e) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        long total = f.length();
        long start = 0;
        long end = total - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (!se[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(se[1]));
                    }
                }
            } catch (NumberFormatException e) {
                start = total;
            }
            if (start >= total || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", "range not satisfiable");
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        long length = end - start + 1;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[16384];
            while (length > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, length));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(json == null ? JsonNull.INSTANCE : json));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The fields of a form-encoded or multipart/form-data body. */
    private static Map<String, String> parseBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = readAll(in);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so file sizes stay exact.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> out = new LinkedHashMap<>();
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = headerParam(head, "name");
            String file = headerParam(head, "filename");
            if (name != null) {
                out.put(name, file != null ? file + " (" + value.length() + " bytes)"
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Form or query fields; names are kept as sent, lookups ignore case (see param). */
    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            out.put(k, v);
        }
        return out;
    }

    private static String param(Map<String, String> q, String name) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = param(q, name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

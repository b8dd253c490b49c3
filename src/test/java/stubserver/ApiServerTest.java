package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The vendor API stand-in that the app's list screens and statistics upload rest on. */
public class ApiServerTest {
    private final File data = new File("stubs/data");
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = new ApiServer(0, data);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void promoListPageHoldsTheDataFileRowsOfItsType() throws Exception {
        List<JsonObject> expected = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(new File(data, "apps.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            if (app.getAsJsonArray("types").contains(new JsonPrimitive("onelocker_neces_apptop"))) {
                expected.add(app);
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/v2/app/promolist?type=onelocker_neces_apptop_en&appclass=-1&pagesize=2&pageno=2").openConnection();
        JsonObject page;
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            page = new JsonParser().parse(r).getAsJsonObject();
        }
        JsonArray rows = page.getAsJsonArray("data");
        assertEquals(2, page.get("pageNo").getAsInt());
        assertEquals((expected.size() + 1) / 2, page.get("pageCount").getAsInt());
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            JsonObject want = expected.get(2 + i);
            JsonObject row = rows.get(i).getAsJsonObject();
            assertEquals(want.get("id"), row.get("id"));
            assertEquals(server.getBaseUrl() + "/files/" + want.get("apk").getAsString(), row.get("directurl").getAsString());
        }
    }

    @Test
    public void statisticsUploadIsRecorded() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/stat/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("LogType=onelocker&SubType=1&UserData=%7B%22k%22%3A2%7D".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        Map<String, String> got = server.getUploads().get(0);
        assertEquals("onelocker", got.get("LogType"));
        assertEquals("{\"k\":2}", got.get("UserData"));
    }
}

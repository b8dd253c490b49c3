package com.lornerex.data.model;

import android.app.Application;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import z.hol.json.JsonUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Store replies parsed through JsonUtils with the AppInfo deserializer registered, and the count texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoTest {

    private static final String APP = "{\"id\":7,\"name\":\"Cam\",\"descbrief\":\"b\",\"description\":\"d\","
            + "\"icon72\":\"\",\"icon48\":\"i48\",\"size\":\"3.2MB\",\"downtimes\":12345,\"myrate\":null,"
            + "\"photos\":[\"p1\",null],\"source\":\"haina\",\"versioncode\":5}";

    static {
        JsonUtils.setGson(new GsonBuilder().registerTypeAdapter(AppInfo.class, new AppInfo.AppInfoDeserializer()).create());
    }

    @Test
    public void parsesPagesAndApps() {
        PageResult<AppInfo> page = JsonUtils.fromJson("{\"pageCount\":2,\"pageNo\":1,\"data\":[" + APP + "]}",
                new TypeToken<PageResult<AppInfo>>() {}.getType());
        assertFalse(page.isFailed());
        AppInfo app = page.items.get(0);
        assertEquals(7, app.getId());
        assertEquals("d", app.getBrief());
        assertEquals("i48", app.getIconUrl());
        assertEquals(2048, app.getType());
        assertArrayEquals(new String[]{"p1", null}, app.getScreenshots());

        assertTrue(((PageResult<?>) JsonUtils.fromJson("{\"pageNo\":1}", PageResult.class)).isFailed());
        List<AppInfo> list = JsonUtils.listFromJson("[" + APP + "," + APP + "]", AppInfo.class);
        assertEquals(2, list.size());
        assertNull(JsonUtils.listFromJson("{broken", AppInfo.class));
    }

    private String count(int n) {
        AppInfo app = new AppInfo();
        app.setDownloadCount(n);
        return app.getDownloadCountText(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = "en")
    public void countTextOutsideChinese() {
        assertEquals("9999", count(9999));
        assertEquals("12345", count(12345));
        assertEquals("1.2M", count(1234567));
        assertEquals("123.5M", count(123456789));
    }

    @Test
    @Config(qualifiers = "zh")
    public void countTextInChinese() {
        assertEquals("1.2万", count(12345));
        assertEquals("1.2亿", count(123456789));
    }
}

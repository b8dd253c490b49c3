/*
 * Fetches key/value settings from a remote config endpoint on a background AsyncTask and hands
 * them to a callback on the main thread. The constructor gathers the request parameters once
 * (product code, cid, pcid and the app version code) and sets up a one-day file cache. fetchConfig
 * starts a task unless one is already running. The task uses the cached response when caching is
 * on and the cache is fresh. Otherwise it asks the server, stores a non-empty 200 response, and
 * parses a JSON list of entries into a map.
 */
package com.lansavik.general.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lansavik.general.GeneralPrefs;
import z.hol.json.JsonUtils;
import z.hol.net.http.SimpleHttp;
import z.hol.net.http.SimpleResponse;
import z.hol.utils.TaskUtils;
import z.hol.util.net.NetworkUtil;
import z.hol.utils.device.PcidManager;

import java.util.HashMap;
import java.util.List;

/**
 * 云端配置管理
 * 
 */
public class ConfigManager {

    private final String productCode;
    private final String cid;
    private final String pcid;
    private final int version;

    private Context context;
    private ConfigCallback callback;
    private FileCache cache;
    private boolean useCache;
    private FetchTask fetchTask;

    public ConfigManager(Context context, boolean useCache) {
        // Keeping the application context means a passed Activity is not held by the manager.
        this.context = context.getApplicationContext();
        this.useCache = useCache;
        productCode = GeneralPrefs.readMetaString(context, "product_code", "");
        // A missing or empty product code (the read defaults to "") makes construction throw.
        if (TextUtils.isEmpty(productCode))
            throw new IllegalArgumentException("code must not be blank. code: " + productCode);

        pcid = PcidManager.getInstance(this.context).getPcid();
        cid = String.valueOf(GeneralPrefs.readMetaInt(this.context, "xinyi_id", 1000));
        version = NetworkUtil.getVersionCode(this.context);
        // 1000*60*60*24 = 86,400,000 ms, so a stored response is reused for up to one day.
        cache = new FileCache(this.context, ".conf.cache", 1000 * 60 * 60 * 24);
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public void fetchConfig() {
        // A call made while a fetch is running is ignored; the running fetch still delivers to the
        // callback.
        if (!TaskUtils.isRunning(fetchTask)) {
            fetchTask = new FetchTask();
            TaskUtils.execute(fetchTask);
        }
    }

    public interface ConfigCallback {
        void onConfigLoaded(HashMap<String, String> config);
    }

    private class FetchTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        protected HashMap<String, String> loadConfig(Void... params) {
            String json = null;
            // With caching off, or with a missing or stale cache file, json stays empty and the
            // server is asked.
            if (useCache)
                json = cache.readIfFresh();
            if (TextUtils.isEmpty(json)) {
                SimpleHttp request = new SimpleHttp();
                String url = System.getProperty("lansavik.api.base", "http://api.vendor.example") + "/config/get";
                SimpleResponse response = request.request(0, url, SimpleHttp.buildParams(new String[] {
                        "productcode", "cid", "version", "pcid"
                }, new String[] {
                        productCode, cid, String.valueOf(version), pcid
                }));
                // Only a 200 response with a non-empty body is stored and used; anything else
                // leaves json empty and yields an empty map.
                if (response != null && response.getStatusCode() == 200) {
                    String content = response.getBody();
                    if (!TextUtils.isEmpty(content)) {
                        // Writing also resets the file's modification time, which readIfFresh
                        // treats as the cache's age.
                        cache.write(content);
                        json = content;
                    }
                }
            }
            HashMap<String, String> configMap = new HashMap<String, String>();
            if (!TextUtils.isEmpty(json)) {
                // Entries map ckey to key and cvalue to value; when a key repeats, the last
                // entry's value wins.
                List<ConfigEntry> list = JsonUtils.listFromJson(json, ConfigEntry.class);
                if (list != null) {
                    for (ConfigEntry entry : list) {
                        configMap.put(entry.key, entry.value);
                    }
                }
            }
            // Never null: the callback gets an empty map when nothing could be loaded or parsed.
            return configMap;
        }

        protected void deliverResult(HashMap<String, String> configMap) {
            // callback is read at delivery time, so one set after fetchConfig but before the task
            // ends still gets the result.
            if (null != callback)
                callback.onConfigLoaded(configMap);
        }

        /**
         * Runs on a worker thread, so the file read and the network request stay off the main
         * thread.
         */
        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            return loadConfig(params);
        }

        /**
         * Runs on the main thread after loading ends.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            deliverResult(result);
        }
    }

    private static class ConfigEntry {
        @SerializedName("ckey")
        public String key;
        @SerializedName("cvalue")
        public String value;
    }
}

/*
 * Fetches promotion lists, search results, hot words, completions and banners from the promotion
 * API. PromoRepository is a lazily built singleton holding the product code, version code and
 * channel id that it attaches to the promo-list, search and banner requests. The synchronous calls
 * use SimpleHttp and return parsed objects. The asynchronous calls use LineHttp with a
 * LoggingResponseHandler subclass whose fillResult parses the body and hands it to the caller's
 * LineHandler. The asynchronous promo-list and banner calls also keep a FileCache, created with a
 * lifetime of 12 * 60 * 60 * 1000, that is served while fresh and refilled from non-304 replies.
 */
package com.velbenix.recommend.promo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.NamedItem;
import com.lornerex.data.model.PageResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.lansavik.baseui.util.ProductCode;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.base.http.line.CachedBody;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.general.base.http.line.LineHttp;
import com.lansavik.general.base.http.line.LoggingResponseHandler;
import com.lansavik.general.config.FileCache;
import com.lansavik.general.helper.CountryResolver;
import com.lansavik.general.helper.ExpiringValue;
import com.lansavik.general.util.Logger;
import com.velbenix.recommend.model.AppItem;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import z.hol.json.JsonUtils;
import z.hol.net.http.SimpleHttp;
import z.hol.net.http.SimpleResponse;
import z.hol.util.net.NetworkUtil;

public class PromoRepository {
    /** The promotion API; the system property lansavik.api.base replaces its host (the local stand-in). */
    public static String baseUrl() {
        return System.getProperty("lansavik.api.base", "http://api.recommend.example") + "/v2/";
    }


    /**
     * Single shared instance created by getInstance and kept for the life of the process.
     */
    private static PromoRepository instance;
    private static String deviceName = null;
    private Context appContext;
    private String productCode = null;
    private String sourceTag = null;
    private String deviceModel = null;
    private String subTag = null;
    private int versionCode = 0;
    private int channelId = 0;
    /**
     * Holds the country code returned by getDeviceId; the constructor gives it a lifetime of 30 *
     * 60 * 1000.
     */
    private ExpiringValue<String> stringCache;

    private PromoRepository(Context context) {
        this.appContext = context.getApplicationContext();
        productCode = ProductCode.productCode;
        stringCache = new ExpiringValue(30 * 60 * 1000L);
        initDeviceInfo();
    }

    /**
     * The first caller's context decides the instance; contexts passed on later calls are ignored.
     */
    public static PromoRepository getInstance(Context context) {

        if (instance == null) instance = new PromoRepository(context.getApplicationContext());
        return instance;
    }

    public static boolean isChineseLocale(Context context) {
        // Checks the locale's language code, so "zh" gives true and "en" gives false.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    /**
     * Returns the country code from CountryResolver, reusing the cached copy while stringCache
     * still returns it.
     */
    public String getDeviceId() {
        String deviceId = stringCache.getValue();
        if (deviceId == null) {
            deviceId = CountryResolver.getInstance(appContext).getCountryCode();
            stringCache.setValue(deviceId);
        }
        return deviceId;
    }

    private void initDeviceInfo() {

        sourceTag = "";
        subTag = "";
        deviceModel = Build.MODEL;
        versionCode = NetworkUtil.getVersionCode(appContext);
        deviceName = Build.DEVICE;
        channelId = GeneralPrefs.getChannelId(appContext);

    }

    private Type promoListType;

    /**
     * Built once and shared by the synchronous parse and by the promo-list and search handlers.
     */
    private Type getPromoListType() {
        if (promoListType == null)
            promoListType = new TypeToken<PageResult<AppInfo>>() {
            }.getType();
        return promoListType;
    }

    /**
     * With a two-part "a,b" type, "a" is used in a Chinese locale and "b" otherwise. Any other
     * type is kept as is in Chinese and gets "_en" appended otherwise. For example, "hot,hot_en"
     * gives "hot" or "hot_en", and "hot" gives "hot" or "hot_en". "a,b,c" becomes "a,b,c_en".
     */
    public String localizeType(String defType) {
        String[] tags = defType.split(",");
        if (isChineseLocale(appContext)) {
            defType = tags.length == 2 ? tags[0] : defType;
        } else {
            defType = tags.length == 2 ? tags[1] : (defType + "_en");
        }
        return defType;
    }


    /**
     * Blocking fetch of one page of promoted apps. It returns null when the request fails, the
     * body is empty or parsing throws.
     */
    public PageResult<AppInfo> fetchPromoList(String type, long cid, int appclass, int page, int count, String from) {

        type = localizeType(type);
        // The cache file is keyed by the localized type, for example ".pro.list.hot".
        FileCache fileCache = (new FileCache(appContext, ".pro.list." + type, 12 * 60 * 60 * 1000));

        String result = "";

        Logger.getInstance().debug("getPromoList type " + type +
                " appClass " + appclass + " mProductCode " + this.productCode);

        // result starts empty, so this branch always runs and the list is always requested over
        // the network.
        if (TextUtils.isEmpty(result)) {
            SimpleResponse res = new SimpleHttp().request(0, baseUrl() + "app/promolist",
                    SimpleHttp.buildParams(new String[]{"type", "cid", "appclass", "pagesize", "pageno", "from", "productcode", "versioncode", "channelid"},
                            new String[]{type, String.valueOf(cid), String.valueOf(appclass), String.valueOf(count), String.valueOf(page), from, productCode, String.valueOf(versionCode), String.valueOf(channelId)}));
            if (isSuccessful(res)) {
                result = res.getBody();
                // Only a non-empty body from a 200 reply is stored.
                if (!TextUtils.isEmpty(result)) fileCache.write(result);
            }
        }

        Logger.getInstance().debug("getPromoList data " + (result));

        PageResult<AppInfo> apps = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                Logger.getInstance().debug("getPromoList parse start");
                apps = (PageResult<AppInfo>) JsonUtils.fromJson(result, getPromoListType());
                Logger.getInstance().debug("getPromoList parse end apps " + apps +
                        " data " + (apps == null ? null : apps.items));

            } catch (Exception e) {
                e.printStackTrace();
                // A body that fails to parse is overwritten with an empty file. The async
                // isCacheable check (size above 10) then rejects that file rather than serving it.
                if (fileCache != null) fileCache.write("");
            }
        }

        return apps;
    }

    /**
     * Same request with caching turned on.
     */
    public PageResult<AppInfo> fetchPromoListAsync(String type, long cid, int appclass, int page, int count, String from, LineHandler callback) {
        return fetchPromoListAsync(type, cid, appclass, page, count, from, true, callback);
    }

    public PageResult<AppInfo> fetchPromoListAsync(String type, long cid, int appclass, int page, int count, String from, boolean cache, LineHandler callback) {
        // Unlike the blocking fetch, the type is joined with the country code from getDeviceId.
        // Both the request and the cache file name use the joined value.
        type = CountryResolver.joinLocale(type, getDeviceId());
        // With cache false, fileCache is null, so isCacheable returns false and fillResult never
        // writes.
        FileCache ftmp = cache ? (new FileCache(appContext, ".pro.list." + type, 12 * 60 * 60 * 1000)) : null;
        final FileCache fileCache = ftmp;

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("cid", String.valueOf(cid));
        params.put("appclass", String.valueOf(appclass));
        params.put("pagesize", String.valueOf(count));
        params.put("pageno", String.valueOf(page));
        params.put("from", from);
        params.put("productcode", productCode);
        params.put("versioncode", String.valueOf(versionCode));
        params.put("channelid", String.valueOf(channelId));
        LineHttp.get(baseUrl() + "app/promolist", params, new LoggingResponseHandler(100101, callback) {

            @Override
            public HttpResult fillResult(int statusCode, Header[] headers, String response, HttpResult result) {
                // Parses every body it is given, including a 304 answered from the stored body.
                // Only non-304 bodies are written back, and only after isCacheable has set the
                // cache field.
                result.setValue((PageResult<AppInfo>) JsonUtils.fromJson(response, PromoRepository.this.getPromoListType()));
                if (statusCode != 304 && cache != null) cache.write(response);
                return result;
            }

            // A 304 reply is answered from the cached body
            @Override
            public HttpResult parseFailure(int responseCode, Header[] headers, String data, Throwable exception) {
                HttpResult result = null;

                if (responseCode == 304) {
                    result = newResult();
                    this.fillResult(responseCode, headers, data, result);
                } else {
                    result = super.parseFailure(responseCode, headers, data, exception);
                }

                return result;
            }

            @Override
            public int getRetryDelay(int responseCode, Header[] headers, String data, Throwable exception) {
                // A 304 reply yields 304 here and every other failure yields 0.
                return responseCode == 304 ? 304 : 0;
            }

            // Stays null until isCacheable copies fileCache into it.
            FileCache cache;

            // Use the cache only when it is fresh and holds more than a trivial body
            @Override
            public boolean isCacheable() {
                if (cache == null) cache = fileCache;
                return cache != null && cache.isFresh() && cache.size() > 10;
            }

            @Override
            public CachedBody getBody() {
                // Needs cache to have been set by isCacheable. It streams the stored body together
                // with its byte size.
                return new CachedBody(cache.openStream(), cache.size());
            }
        });
        // The parsed page reaches the caller only through callback; this method always returns
        // null.
        return null;
    }

    /**
     * Searches apps by keyword and sort order. The returned RequestHandle belongs to the running
     * request, and the PageResult of AppInfo arrives through callback.
     */
    public RequestHandle searchApps(String keyword, String order, int page, int pageSize, LineHandler callback) {

        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("order", order);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(page));
        // The source value is fixed, so callers cannot choose it.
        params.put("source", "appcool");
        params.put("productcode", productCode);
        params.put("versioncode", String.valueOf(versionCode));
        params.put("channelid", String.valueOf(channelId));


        return LineHttp.get(baseUrl() + "app/search", params,
                new LoggingResponseHandler(100104, callback) {
                    @Override
                    public HttpResult fillResult(int statusCode, Header[] headers, String response, HttpResult result) {
                        result.setValue((PageResult<AppInfo>) JsonUtils.fromJson(response, PromoRepository.this.getPromoListType()));
                        return result;
                    }
                });
    }

    public PageResult<NamedItem> fetchHotWords(int page, int pageSize, String type, LineHandler callback) {

        // A null or empty type falls back to "search_grank".
        type = TextUtils.isEmpty(type) ? "search_grank" : type;
        RequestParams params = new RequestParams();
        params.put("showtype", type);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(page));
        LineHttp.get(baseUrl() + "app/hotword2", params,
                new LoggingResponseHandler(100102, callback) {
                    @Override
                    public HttpResult fillResult(int statusCode, Header[] headers, String response, HttpResult result) {
                        // A new TypeToken is built for each response, unlike the cached promo-list
                        // type.
                        result.setValue((PageResult<NamedItem>) JsonUtils.fromJson(response, new TypeToken<PageResult<NamedItem>>() {
                        }.getType()));
                        return result;
                    }
                });

        // Hot words reach the caller only through callback; the return value is always null.
        return null;
    }

    public RequestHandle fetchCompletions(String key, LineHandler callback) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        return  LineHttp.get(baseUrl() + "app/getcompletionstr", params,
                new LoggingResponseHandler(100103, callback) {
                    @Override
                    public HttpResult fillResult(int statusCode, Header[] headers, String response, HttpResult result) {
                        // The body must be a JSON array of strings, for example ["abc","abd"].
                        result.setValue(JsonUtils.listFromJson(response, String.class));
                        return result;
                    }
                });

    }

    private boolean isSuccessful(SimpleResponse response) {
        // Only status 200 counts as success. A null response or any other code, including 304, is
        // a failure.
        return response != null && response.getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * Blocking banner fetch. It returns null when the status is not 200 or the body is empty.
     */
    public List<AppItem> fetchBanners(String type) {


        type = localizeType(type);
        SimpleResponse result = new SimpleHttp().request(0, baseUrl() + "system/banner",
                SimpleHttp.buildParams(new String[]{"type", "productcode", "versioncode", "channelid"},
                        new String[]{type, productCode, String.valueOf(versionCode), String.valueOf(channelId)}));

        List<AppItem> items = null;

        if (isSuccessful(result)) {
            String data = result.getBody();
            if (!TextUtils.isEmpty(data))
                items = JsonUtils.listFromJson(data, AppItem.class);
        }

        return items;
    }

    public List<AppItem> fetchBannersAsync(String type, LineHandler callback) {

        type = localizeType(type);

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("productcode", productCode);
        // Version code and channel id are put as ints here, whereas the promo-list request
        // converts them to strings first.
        params.put("versioncode", versionCode);
        params.put("channelid", channelId);

        // Banners use their own cache file, keyed ".ban.list." plus the localized type.
        final FileCache fileCache = (new FileCache(appContext, ".ban.list." + type, 12 * 60 * 60 * 1000));
        LineHttp.get(baseUrl() + "system/banner", params, new LoggingResponseHandler(100106, callback) {

            @Override
            public HttpResult fillResult(int statusCode, Header[] headers, String response, HttpResult result) {
                // An empty body leaves the result without a value and writes nothing to the cache.
                if (!TextUtils.isEmpty(response)) {
                    result.setValue(JsonUtils.listFromJson(response, AppItem.class));
                    if (statusCode != 304 && cache != null) cache.write(response);
                }
                return result;
            }

            // A 304 reply is answered from the cached body
            @Override
            public HttpResult parseFailure(int responseCode, Header[] headers, String data, Throwable exception) {
                HttpResult result = null;

                if (responseCode == 304) {
                    result = newResult();
                    this.fillResult(responseCode, headers, data, result);
                } else {
                    result = super.parseFailure(responseCode, headers, data, exception);
                }

                return result;
            }

            @Override
            public int getRetryDelay(int responseCode, Header[] headers, String data, Throwable exception) {
                // Same retry values as the promo-list handler: 304 for a 304 reply, 0 otherwise.
                return responseCode == 304 ? 304 : 0;
            }

            FileCache cache;

            // Use the cache only when it is fresh and holds more than a trivial body
            @Override
            public boolean isCacheable() {
                if (cache == null) cache = fileCache;
                return cache != null && cache.isFresh() && cache.size() > 10;
            }

            @Override
            public CachedBody getBody() {
                return new CachedBody(cache.openStream(), cache.size());
            }
        });
        // Banners reach the caller only through callback; this method always returns null.
        return null;
    }
}

/*
 * Builds query parameters for an update check, a promotion list, a wallpaper page and a picture
 * download, and sends each one as a GET through LineHttp. Each request gets an anonymous
 * LoggingResponseHandler with its own integer tag. That handler's fillResult parses the response
 * body and stores the parsed value on the HttpResult it returns. The promotion-list and
 * picture-download requests also write the payload into a FileCache keyed by type or id, or write
 * an empty string when nothing usable came back. Each of the four request methods itself returns
 * null.
 */
package com.lansavik.module.applock.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lansavik.baseui.util.ProductCode;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.general.base.http.line.LineHttp;
import com.lansavik.general.base.http.line.LoggingResponseHandler;
import com.lansavik.general.config.FileCache;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.model.SizeInfo;
import com.lansavik.modules.api.http.HttpClientFactory;
import com.lornerex.data.model.PageResult;
import com.lansavik.module.applock.wallpaper.WallpaperInfo;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

import z.hol.json.JsonUtils;
import z.hol.util.net.NetworkUtil;

public class ApiClient {

      /**
       * Shared instance, created on the first getInstance call and never replaced afterwards.
       */
      private static ApiClient instance;
      /**
       * Always holds the application context, so keeping the singleton alive does not keep a
       * short-lived Activity alive.
       */
      private Context context;

      private ApiClient(Context context) {
          this.context = context.getApplicationContext();
      }

      /**
       * The context argument matters only on the first call; later calls return the existing
       * instance and ignore it.
       */
      public static ApiClient getInstance(Context context) {
          if (ApiClient.instance == null)
              ApiClient.instance = new ApiClient(context.getApplicationContext());
          return ApiClient.instance;
      }

      /**
       * Builds its own parameter set instead of calling addCommonParams: the caller supplies the
       * product code and version code, the channel goes under CID, and pcid is always sent empty.
       */
      public UpdateResult checkUpdate(String productCode, int versionCode, int cid, LineHandler handler) {
          RequestParams params = new RequestParams();
          params.put("productCode", productCode);
          params.put("versionCode", String.valueOf(versionCode));
          params.put("pcid", "");
          params.put("CID", String.valueOf(cid));
          // The address passes through HttpClientFactory.applyApiBase before sending, and tag 1
          // identifies this request to the logging handler.
          LineHttp.get(HttpClientFactory.applyApiBase("http://products.lansavik.com/api/checkupdate"), params, new LoggingResponseHandler(1, handler) {

              @Override
              public HttpResult parseFailure(int code, Header[] headers,
                      String content, Throwable error) {
                  return super.parseFailure(code, headers, content, error);
              }

              @Override
              public HttpResult fillResult(int code, Header[] headers,
                      String content, HttpResult tag) {
                  try {
                      // UpdateResult.parse returns null when the body has no non-null data object,
                      // so the value can be null even without an exception. A JSONException is
                      // printed, and the result is returned with no value set.
                      tag.setValue(UpdateResult.parse(ApiClient.this.context, content));
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  return tag;
              }
          });
          return null;
  }


      public PageResult<PromoApp> getPromoList(String type, LineHandler handler) {
          // The cache name ends with the type, so each promotion type gets its own cache entry.
          final FileCache cache = new FileCache(context, ".pro.list." + type, 43200000L);
          RequestParams params = new RequestParams();
          params.put("Type", type);
          // Every call asks for a fixed page of 20 entries.
          params.put("PageSize", 20);
          addCommonParams(params);
          LineHttp.get(HttpClientFactory.applyApiBase("http://api.mgyapp.com/v2/app/promolist"), params, new LoggingResponseHandler(3, handler) {
              @Override
              public HttpResult parseFailure(int code, Header[] headers, String content, Throwable error) {
                  return super.parseFailure(code, headers, content, error);
              }

              @Override
              public HttpResult fillResult(int code, Header[] headers, String content, HttpResult result) {
                  // The body becomes a DataResponse whose data field is converted to a list. For
                  // example, a body with "data": [] gives an empty list, so it takes the same path
                  // as an unparseable body: the cache is emptied and no value is set.
                  DataResponse response = JsonUtils.fromJson(content, DataResponse.class);
                  if (response != null) {
                      List<SizeInfo> data = JsonUtils.toList(response.getData(), SizeInfo.class);
                      if (!data.isEmpty()) {
                          // The raw data JSON, not the converted list, is what gets cached.
                          cache.write(response.getData().toString());
                          result.setValue(data);
                          return result;
                      }
                  }
                  // Overwrites any earlier cached payload with an empty string whenever the
                  // response gave no items.
                  cache.write("");
                  return result;
              }
          });
          return null;
      }

      /**
       * Fetches one page of wallpapers in the given order, with no caching.
       */
      public PageResult<WallpaperInfo> getWallpapers(String order, int currentPage,
              LineHandler handler) {
          RequestParams params = new RequestParams();
          params.put("order", order);
          params.put("pageno", currentPage);
          addCommonParams(params);
          LineHttp.get(HttpClientFactory.applyApiBase("http://api.lansavik.com/picture/list"), params, new LoggingResponseHandler(4, handler) {

              @Override
              public HttpResult parseFailure(int code, Header[] headers, String content, Throwable error) {
                  return super.parseFailure(code, headers, content, error);
              }

              @Override
              public HttpResult fillResult(int code, Header[] headers, String content, HttpResult result) {
                  DataResponse response = JsonUtils.fromJson(content, DataResponse.class);
                  if (response != null) {
                      List<WallpaperInfo> datas = JsonUtils.toList(response.getData(), WallpaperInfo.class);
                      // The page count and page number come from the response's pagecount and
                      // pageno fields.
                      PageResult<WallpaperInfo> page =
                              PagedResultFactory.create(response, datas);
                      Logger.getInstance().debug("myth" + content);
                      // An empty page leaves the result without a value, so callers cannot tell an
                      // empty page apart from a failed parse.
                      if (!datas.isEmpty()) {
                          result.setValue(page);
                      }
                  }
                  return result;
              }
          });
          return null;
      }

      /**
       * The cache entry is named by picture id, so each picture's download response is cached
       * separately.
       */
      public String downloadPicture(final int id, LineHandler handler) {
          final FileCache cache = new FileCache(context, ".picture.down." + id,
                  43200000L);
          RequestParams params = new RequestParams();
          params.put("id", id);
          addCommonParams(params);

          LineHttp.get(HttpClientFactory.applyApiBase("http://api.lansavik.com/picture/down"), params, new LoggingResponseHandler(5, handler) {

              @Override
              public HttpResult parseFailure(int code, Header[] headers, String content,
                      Throwable error) {
                  return super.parseFailure(code, headers, content, error);
              }

              @Override
              public HttpResult fillResult(int code, Header[] headers, String content,
                      HttpResult tag) {
                  // The data field is read as a single string through getAsString, and the same
                  // string goes both to the cache and to the result.
                  DataResponse response = JsonUtils.fromJson(content, DataResponse.class);
                  if (response != null) {
                      cache.write(response.getData().getAsString());
                      Logger.getInstance().debug("myth " + response.getData().getAsString());
                      tag.setValue(response.getData().getAsString());
                  } else {
                      // An unparseable body empties this picture's cache entry and leaves the
                      // result without a value.
                      cache.write("");
                  }
                  return tag;
              }
          });
          return null;
      }

      /**
       * Shared by the promotion, wallpaper and download requests: it adds the app's product code,
       * its version code from NetworkUtil and the channel id from GeneralPrefs.
       */
      private void addCommonParams(RequestParams params) {
          params.put("productCode", ProductCode.productCode);
          params.put("versionCode", String.valueOf(NetworkUtil.getVersionCode(context)));
          params.put("channelid", GeneralPrefs.getChannelId(context));
      }
  }

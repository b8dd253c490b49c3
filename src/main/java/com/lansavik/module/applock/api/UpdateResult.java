/*
 * Turns an update-check response into a state code and version details. parse reads the data
 * object and takes needUpdate from the server flag. It also forces needUpdate when the server's
 * version code is newer than the installed one, then applies the force flag, whose key getFlagKey
 * builds at class load. The state ends as 0 for no update, 1 for an available update and 2 for a
 * forced one.
 */
package com.lansavik.module.applock.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import z.hol.util.net.NetworkUtil;

  public class UpdateResult {

      /**
       * Set only through setNeedUpdate and then setForceUpdate, in that order, because
       * setNeedUpdate overwrites whatever the force step wrote.
       */
      private int state;
      private String versionName;
      private String url;
      private String updateInfo;
      private String hash;
      private int versionCode;

      private static final String JSON_NEEDUPDATE = "needUpdate";
      private static final String JSON_VERSION_NAME = "Version";
      private static final String JSON_VERSION_CODE = "VersionCode";
      private static final String JSON_UPDATE_INFO = "UpdateInfoHtml";
      private static final String JSON_DOWNLOAD_URL = "DownUrl";
      private static final String JSON_DATA = "data";
      private static final String JSON_UPDATE_HASH = "Hash";
      /**
       * Built by getFlagKey during class initialization instead of being a literal.
       */
      private static final String JSON_FORCEUPDTAE = getFlagKey();

      /**
       * Returns null when data is missing or JSON null. It throws JSONException when the content
       * is not a JSON object or when DownUrl is absent, because that field is read with getString
       * and not an opt method.
       */
      public static UpdateResult parse(Context context, String content) throws JSONException {
          UpdateResult result = null;
          JSONObject json = new JSONObject(content);
          if (json.has(JSON_DATA) && !json.isNull(JSON_DATA)) {
              json = json.optJSONObject(JSON_DATA);
              boolean needUpdate = json.optBoolean(JSON_NEEDUPDATE, false);
              boolean forceUpdate = json.optBoolean(JSON_FORCEUPDTAE, false);
              // -1 marks a missing version code; in that case only the server's needUpdate flag
              // decides.
              int versionCode = json.optInt(JSON_VERSION_CODE, -1);
              String version = json.optString(JSON_VERSION_NAME, null);
              String updateInfo = json.optString(JSON_UPDATE_INFO);
              String url = json.getString(JSON_DOWNLOAD_URL);
              // For example, installed version 10 and server version 12 make needUpdate true even
              // if the server sent false. With server version 10, the server flag stands.
              if (versionCode != -1 && NetworkUtil.getVersionCode(context) < versionCode)
                  needUpdate = true;
              String hash = json.optString(JSON_UPDATE_HASH);
              result = new UpdateResult();
              result.setNeedUpdate(needUpdate);
              result.setForceUpdate(forceUpdate);
              result.versionName = version;
              result.updateInfo = updateInfo;
              result.url = url;
              result.hash = hash;
              result.versionCode = versionCode;
          }
          return result;
      }

      /**
       * Walks the 14-character array and keeps every character whose index modulo 4 is not 3,
       * dropping indices 3, 7 and 11. The result is 11 characters long.
       */
      public static String getFlagKey() {
          char[] c = {'F', 'o', 'r', '1', 'c', 'e', 'U', '2', 'p', 'd', 'a', '3', 't', 'e'};
          StringBuilder s = new StringBuilder(32);
          for (int i = 0, sz = c.length; i < sz; i++)
              if (i % 4 != 3)
                  s.append(c[i]);
          return s.toString();
      }

      /**
       * Sets state to 1 or 0 and returns its argument unchanged.
       */
      public boolean setNeedUpdate(boolean needUpdate) {
          state = needUpdate ? 1 : 0;
          return needUpdate;
      }

      /**
       * Can only raise state to 2. Passing false leaves the state that setNeedUpdate set, so
       * needUpdate false with forceUpdate true still ends at state 2.
       */
      public boolean setForceUpdate(boolean forceUpdate) {
          if (forceUpdate)
              state = 2;
          return forceUpdate;
      }

      @Override
      public String toString() {
          // Leaves out updateInfo and hash.
          return "UpdateResult [state=" + state + ", versionName=" + versionName + ", versionCode="
                  + versionCode + ", url=" + url + "]";
      }

      public String getUrl() {
          return url;
      }

      public String getUpdateInfo() {
          return updateInfo;
      }

      public String getHash() {
          return hash;
      }
  }

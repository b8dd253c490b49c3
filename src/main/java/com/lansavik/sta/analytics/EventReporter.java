/*
 * Uploads one LogEntry at a time. buildPayload combines the entry with device and session data
 * into a JSON string, and report posts it through SimpleHttp as the UserData form field next to
 * LogType and SubType, using the channel from SessionConfig. report returns true on HTTP 200 or
 * when no payload could be built, and false otherwise.
 */
package com.lansavik.sta.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lansavik.sta.log.device.DeviceIdUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

import z.hol.net.http.SimpleHttp;
import z.hol.net.http.SimpleResponse;
import z.hol.util.net.NetworkUtil;

public class EventReporter {

    private int networkType;
    private SessionConfig config;
    private Context context;

    public EventReporter(Context context) {
        this.context = context;
        this.config = SessionConfig.getInstance();
        // Read once here, so every report from this instance carries the network type from
        // construction time.
        this.networkType = NetworkUtil.getNetworkType(this.context);
    }

    public boolean report(LogEntry log) {
        String userData = buildPayloadSafely(log);
        // A payload that cannot be built yields true, the same result as a successful upload.
        if (userData == null) {
            if (SessionConfig.getInstance().isLogEnabled()) {
                Log.e("STS", "st error");
            }
            return true;
        }
        String logType = log.logType;
        String subType = log.subType;
        SimpleHttp client = new SimpleHttp();
        List<NameValuePair> params = SimpleHttp.buildParams(
                new String[]{"LogType", "SubType", "UserData"},
                new String[]{logType, subType, userData});
        SimpleResponse response = client.execute(0, config.getChannel(), params, true);
        if (response != null) {
            if (SessionConfig.getInstance().isLogEnabled()) {
                Log.d("STS", "st code " + response.getStatusCode());
            }
        } else {
            if (SessionConfig.getInstance().isLogEnabled()) {
                Log.d("STS", "st no response");
            }
        }
        // A null response or any status other than 200, such as 500, yields false.
        if (response != null && response.getStatusCode() == 200) {
            return true;
        }
        return false;
    }

    private String buildPayloadSafely(LogEntry log) {

        String userData = null;
        try {
            userData = buildPayload(log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userData;
    }

    private String buildPayload(LogEntry log) throws JSONException {
        JsonObject draft = new JsonObject();

        // The key names come from StatConstants and are only readable after ConfigDecryptor has
        // decoded that class.
        draft.addProperty(StatConstants.keyPriority, log.priority);
        draft.addProperty(StatConstants.keyAppKey, config.getAppKey());
        draft.addProperty(StatConstants.keyDevice, resolveDevice());
        draft.addProperty(StatConstants.keyNetwork, networkType);
        draft.addProperty(StatConstants.keyModel, Build.MODEL);
        draft.addProperty(StatConstants.keySdkVersion, Build.VERSION.SDK_INT);
        draft.addProperty(StatConstants.keyDeviceId, DeviceIdUtil.getDeviceId(this.context));
        draft.addProperty(StatConstants.keyCode, log.code);
        if (null != log.content) {
        }
        draft.addProperty(StatConstants.keyTimestamp, log.timestamp);
        draft.addProperty(StatConstants.keyTag, log.tag);

        Map<String, String> extras = log.extras;
        if (extras != null) {
            // Extras are added after the fixed keys, so an extra with the same key replaces that
            // value; a null value becomes the string "null".
            for (Map.Entry<String, String> iter : extras.entrySet()) {
                draft.addProperty(iter.getKey(), String.valueOf(iter.getValue()));
            }
        }
        EventFilter filter = config.getFilter();
        if (filter != null) {
            JsonObject receiftDraft = filter.decorate(log, draft);
            // A filter that returns null or the same object keeps the draft; any other object
            // replaces it entirely.
            if (receiftDraft != null && receiftDraft != draft) {
                draft = receiftDraft;
            }
        }
        return draft.toString();
    }

    private String resolveDevice() {
        String deviceId = SessionConfig.getInstance().getDeviceId();
        // Falls back to Build.DEVICE when no device id is set or it is empty.
        return TextUtils.isEmpty(deviceId) ? Build.DEVICE : deviceId;
    }
}

// Stand-in for the Umeng push SDK's message entity (com.umeng.message.entity.UMessage), under the
// shrunk name com.umeng.message.a.a_2 that MyPushIntentService imports. It reads the message JSON:
// {"msg_id", "display_type", "body": {"title", "text", "custom", ...}, "extra": {k: v}}.
package com.umeng.message.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;

    public a_2(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.getString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                extra.put(k, ex.getString(k));
            }
        }
    }
}

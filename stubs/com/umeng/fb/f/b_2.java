// Stand-in for the Umeng feedback SDK's push hook (com.umeng.fb.push.FeedbackPush), under the
// shrunk name com.umeng.fb.f.b_2 that MyPushIntentService imports: a(Context) = getInstance,
// a(Intent) = onFBMessage. A push is a feedback push when the message JSON in the extra "body"
// names a conversation in its "extra" object ("feedback_id"); such messages are the feedback
// SDK's, not the app's.
package com.umeng.fb.f;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public boolean a(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return false;
        }
        try {
            JSONObject extra = new JSONObject(body).optJSONObject("extra");
            return extra != null && extra.has("feedback_id");
        } catch (JSONException e) {
            return false;
        }
    }
}

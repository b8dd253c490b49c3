package com.lansavik.umeng.pushutil;

import android.content.Context;
import android.text.TextUtils;

import com.lansavik.umeng.message.CustomMessage;
import com.lansavik.umeng.message.MessageDispatcher;
import com.umeng.message.UmengMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns each key/value of a custom push message (its extras, else its custom JSON object) into a
 * {@link CustomMessage} for the handler registered under that key.
 */
public class PushMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, com.umeng.message.a.a_2 message) {
        if (message.extra != null && !message.extra.isEmpty()) {
            for (Map.Entry<String, String> entry : message.extra.entrySet()) {
                MessageDispatcher.dispatch(context, new CustomMessage(entry.getKey(), entry.getValue()));
            }
        } else if (!TextUtils.isEmpty(message.custom)) {
            try {
                JSONObject custom = new JSONObject(message.custom);
                for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    MessageDispatcher.dispatch(context, new CustomMessage(key, custom.optString(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Receives push messages and sorts them. When the check at the top accepts the intent and its body
 * is non-empty, it broadcasts feed_back_reply. Otherwise a non-empty body is parsed as JSON and
 * passed to PushMessageHandler, and parse or handling errors are printed and dropped.
 */
package com.lansavik.umeng.pushutil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengBaseIntentService;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    /**
     * this is where you get notification message of Umeng push SDK
     */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			if (com.umeng.fb.f.b_2.a(context).a(intent)) {
				String body = intent.getStringExtra("body");
				if (!TextUtils.isEmpty(body)) {
					Log.i("com.lansavik.umeng", "a new reply from developer");
					// setPackage keeps the broadcast inside this app.
					context.sendBroadcast(new Intent("feed_back_reply").setPackage(context.getPackageName()));
				}
			} else {
				final String message = intent.getStringExtra("body");
				if (!TextUtils.isEmpty(message)) {
					try {
						com.umeng.message.a.a_2 appMessage = new com.umeng.message.a.a_2(new JSONObject(message));
						new PushMessageHandler().handleMessage(context, appMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {}
	}
}

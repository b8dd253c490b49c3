// Stand-in for the Umeng analytics SDK entry point (com.umeng.analytics.MobclickAgent), which no
// registry serves. Nothing is sent anywhere: events and page times are only written to the log when
// debug mode is on. The app's own statistics upload (sta.analytics) is separate.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debug;
    private static boolean catchExceptions = true;
    private static UMAnalyticsConfig config;

    /** The app key and channel the analytics session is started with. */
    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig c) {
        config = c;
        log("start key=" + c.appKey + " channel=" + c.channel);
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void setCatchUncaughtExceptions(boolean on) {
        catchExceptions = on;
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        log("event " + eventId + " " + attributes);
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}

package com.lansavik.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class GeneralPrefs {

    /**
     * Maps source ID to target ID. SparseIntArray.get returns 0 for an unknown key, so the "> 0"
     * checks fall back to the unmapped ID.
     */
    private static SparseIntArray idMap = new SparseIntArray(2);

    public static void addIdMapping(int sourceId, int targetId) {
        idMap.put(sourceId, targetId);
    }

    /**
     * Only the language code is compared, so every Chinese region variant counts as Chinese.
     */
    public static boolean isNonChineseLocale() {
        return !"zh".equals(Locale.getDefault().getLanguage());
    }

    public static interface OnIdChangeListener {
        public void onIdChanged(int oldId, int newId);
    }

    /**
     * Held weakly, so registering does not keep the listener alive; a collected listener is
     * silently skipped. Each call replaces the previous listener.
     */
    private static WeakReference<OnIdChangeListener> listener;

    public static void setListener(OnIdChangeListener onIdChangeListener) {
        listener = new WeakReference<OnIdChangeListener>(onIdChangeListener);
    }

    /**
     * -1 in appId means the manifest has not been read yet. -1 in lastId means no ID has been
     * returned yet, so the first result notifies nobody.
     */
    private static int appId = -1;
    private static int lastId = -1;

    /**
     * 当前环境下的应用ID
     */
    public static int getAppId(Context context) {
        // A missing or non-positive meta-data value returns 1000 without caching it and without
        // touching lastId, so the next call reads the manifest again.
        if (appId == -1) {
            // The manifest ID is cached unmapped; the locale mapping is applied below on every call.
            int id = readRawMetaInt(context, "xinyi_id", -1);
            if (id <= 0) {
                return 1000;
            }
            appId = id;
        }

        // Example with mapping 5→7 and a non-Chinese locale: a cached appId of 5 returns 7. If the
        // previous call returned 5, the listener gets (5, 7); switching back to a Chinese locale
        // then returns 5 and reports (7, 5).
        if (isNonChineseLocale() && idMap.size() > 0) {
            int targetId = idMap.get(appId);
            if (targetId > 0) {
                if (lastId != targetId) {
                    if (lastId > 0 && listener != null) {
                        OnIdChangeListener l = listener.get();
                        if (l != null) {
                            l.onIdChanged(lastId, targetId);
                        }
                    }
                    lastId = targetId;
                }
                return targetId;
            }
        }

        if (lastId != appId) {
            if (lastId > 0 && listener != null) {
                OnIdChangeListener l = listener.get();
                if (l != null) {
                    l.onIdChanged(lastId, appId);
                }
            }
            lastId = appId;
        }
        return appId;
    }

    /**
     * 判断当前应用ID是否为2020
     */
    public static boolean isId2020(Context context) {
        return getAppId(context) == 2020;
    }

    /**
     * Returns def when the package lookup throws or the key is absent. A key present with a
     * non-int value yields 0 from Bundle.getInt.
     */
    private static int readRawMetaInt(Context context, String key, int def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                def = bundle.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Applies the same locale mapping to any key and updates the same lastId. Reading another key
     * through this method therefore counts as an ID change for the listener.
     */
    public static int readMetaInt(Context context, String key, int def) {
        def = readRawMetaInt(context, key, def);

        if (isNonChineseLocale() && idMap.size() > 0) {
            int targetId = idMap.get(def);
            if (targetId > 0) {
                def = targetId;
            }
        }

        if (lastId != def) {
            if (lastId > 0 && listener != null) {
                OnIdChangeListener l = listener.get();
                if (l != null) {
                    l.onIdChanged(lastId, def);
                }
            }
            lastId = def;
        }
        return def;
    }

    public static String readMetaString(Context context, String key,
            String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // getString gives null for an absent or non-string value, and def is then kept.
                String val = bundle.getString(key);
                if (val != null) {
                    def = val;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /** The channel is the app ID (callers compare it with 2020, as isId2020 does). */
    public static int getChannel(Context context) {
        return getAppId(context);
    }

    public static int getChannelId(Context context) {
        // Same value as getChannel.
        return getAppId(context);
    }

    /** A market:// link can be opened on this device. */
    public static boolean isMarketAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Apps are sent to Google Play outside the zh locale, when a market is installed. */
    public static boolean useGooglePlay(Context context) {
        return isNonChineseLocale() && isMarketAvailable(context);
    }
}

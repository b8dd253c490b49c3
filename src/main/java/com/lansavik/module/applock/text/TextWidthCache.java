/*
 * Keeps a lazily created, process-wide width cache with a main-looper handler and a 512-capacity
 * map. getWidth answers from measuredWidths and returns 0 when that map is null or empty or has no
 * entry for the string. BusEventPoster, when run, posts a BusEvent on the shared bus.
 */
package com.lansavik.module.applock.text;

import android.os.Handler;
import android.os.Looper;

import com.lansavik.general.helper.BusHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TextWidthCache {

    private static volatile TextWidthCache instance;
    private Handler mainHandler;
    private HashMap<String, Float> measuredWidths;
    private HashMap<String, Float> widthCache;
    private Placeholder placeholder;
    private Metrics metrics;

    private AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Double-checked creation; the field is volatile.
     */
    public static TextWidthCache getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (TextWidthCache.class) {
                if (instance == null) {
                    instance = new TextWidthCache();
                }
            }
        }

        return instance;
    }

    private TextWidthCache() {
        mainHandler = new Handler(Looper.getMainLooper());
        widthCache = new HashMap<>(512);
        placeholder = new Placeholder();
        metrics = new Metrics();
    }

    public float getWidth(String str) {
        // A null str is a legal HashMap key, so it returns the null-key entry or 0.
        if (measuredWidths != null && !measuredWidths.isEmpty()) {
            Float obj = measuredWidths.get(str);
            return obj != null ? obj : 0f;
        } else {
            return 0f;
        }
    }

    private class Metrics {
        int count = 0;
        boolean enabled = false;
    }

    private class Placeholder {

    }

    /**
     * Static nested class, so it holds no reference to the cache instance.
     */
    static class BusEventPoster implements Runnable {
        @Override
        public void run() {
            BusHelper.getBus().post(new BusEvent());
        }
    }
}

package com.lansavik.general.util;

import com.google.gson.h;
import com.google.gson.k;
import com.google.gson.m;
import com.google.gson.n;

/**
 * Typed getters over a JSON object; a key that is missing or holds a JSON null yields the given
 * default instead of failing.
 */
public class JsonConfig {
    n root;

    public JsonConfig(n root) {
        this.root = root;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long default1) {
        k e = this.root.b(key);
        // Both an absent key and an explicit null element map to default1, so callers cannot tell
        // them apart.
        return (e == null || (e instanceof m)) ? default1 : e.f();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String default1) {
        k e = this.root.b(key);
        return (e == null || (e instanceof m)) ? default1 : e.c();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int default1) {
        k e = this.root.b(key);
        return (e == null || (e instanceof m)) ? default1 : e.g();
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float default1) {
        k e = this.root.b(key);
        return (e == null || (e instanceof m)) ? default1 : e.e();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean default1) {
        k e = this.root.b(key);
        return (e == null || (e instanceof m)) ? default1 : e.h();
    }

    /**
     * Returns null rather than an empty array when the key is absent or null.
     */
    public h getArray(String key) {
        k e = this.root.b(key);
        return (e == null || (e instanceof m)) ? null : e.n();
    }

    /**
     * Returns null for a null input; null elements stay as null entries, so the result length
     * always equals the input length.
     */
    public static String[] toStringArray(h arr) {
        String[] a = null;
        if (arr != null) {
            int len = arr.a();
            a = new String[len];
            for (int i = 0; i < len; i++) {
                k e = arr.a(i);
                if (e instanceof m) {
                    a[i] = null;
                } else {
                    a[i] = e.c();
                }
            }
        }
        return a;
    }
}

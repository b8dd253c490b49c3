/*
 * Reads typed values from a Gson JsonObject by key. Each getter has a second overload that takes a
 * default, and the default is returned when the key is missing or holds JSON null; the
 * one-argument forms use 0, null or false. Conversion goes through Gson's getAs methods, so a
 * value of the wrong kind throws instead of falling back to the default.
 */
package com.lansavik.general.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class JsonConfig {
    /**
     * Must be non-null; every getter dereferences it directly.
     */
    JsonObject root;

    public JsonConfig(JsonObject root) {
        this.root = root;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long default1) {
        JsonElement e = this.root.get(key);
        // Example: {"a":null} gives the default, {"a":"12"} gives 12 parsed from the string, and
        // {"a":"x"} throws from Gson.
        return (e == null || (e instanceof JsonNull)) ? default1 : e.getAsLong();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String default1) {
        JsonElement e = this.root.get(key);
        return (e == null || (e instanceof JsonNull)) ? default1 : e.getAsString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int default1) {
        JsonElement e = this.root.get(key);
        return (e == null || (e instanceof JsonNull)) ? default1 : e.getAsInt();
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float default1) {
        JsonElement e = this.root.get(key);
        return (e == null || (e instanceof JsonNull)) ? default1 : e.getAsFloat();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean default1) {
        JsonElement e = this.root.get(key);
        // A string value is parsed by Boolean.parseBoolean, so "true" gives true and "1" gives
        // false.
        return (e == null || (e instanceof JsonNull)) ? default1 : e.getAsBoolean();
    }

    public JsonArray getArray(String key) {
        JsonElement e = this.root.get(key);
        // Has no default overload: a missing or null key gives null, and a value that is not an
        // array throws IllegalStateException.
        return (e == null || (e instanceof JsonNull)) ? null : e.getAsJsonArray();
    }

    /**
     * A null array gives null; JSON nulls stay null entries and other elements go through
     * getAsString, so ["a",null,3] gives {"a", null, "3"}.
     */
    public static String[] toStringArray(JsonArray arr) {
        String[] a = null;
        if (arr != null) {
            int len = arr.size();
            a = new String[len];
            for (int i = 0; i < len; i++) {
                JsonElement e = arr.get(i);
                if (e instanceof JsonNull) {
                    a[i] = null;
                } else {
                    a[i] = e.getAsString();
                }
            }
        }
        return a;
    }
}

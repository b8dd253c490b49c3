/*
 * Implemented by a registered module that adjusts the shared GsonBuilder before initAll creates
 * the Gson instance.
 */
package com.lansavik.baseui.framework;

import com.google.gson.GsonBuilder;

public interface GsonConfigurable {
    boolean configureGson(GsonBuilder gson);
}

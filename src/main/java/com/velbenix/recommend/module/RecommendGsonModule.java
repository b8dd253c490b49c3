/*
 * Module that hands AppInfo's own deserializer to the shared GsonBuilder setup; init does no work
 * and always reports success.
 */
package com.velbenix.recommend.module;

import android.content.Context;

import com.lornerex.data.model.AppInfo;
import com.google.gson.GsonBuilder;
import com.lansavik.baseui.framework.GsonConfigurable;
import com.lansavik.modules.recommend.RecommendModule;

public class RecommendGsonModule implements GsonConfigurable, RecommendModule {
    private RecommendModule.Filter config;

    @Override
    public boolean initModule(Context context) {
        return true;
    }

    @Override
    public boolean configureGson(GsonBuilder builder) {
        // Passes AppInfo.class together with a fresh AppInfo.AppInfoDeserializer to builder.a,
        // then returns true unconditionally.
        builder.registerTypeAdapter(AppInfo.class, new AppInfo.AppInfoDeserializer());
        return true;
    }

    @Override
    public RecommendModule.Filter getFilter() {
        return config;
    }
}

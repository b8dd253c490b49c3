/*
 * Registers the two recommend modules with the framework registry: RecommendGsonModule under
 * "recommend" as a RecommendModule, and RankRecommendModule under "reapp" as a RecommendProvider.
 * Each call builds fresh instances.
 */
package com.velbenix.recommend.module;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.modules.download.DownloadModule;
import com.lansavik.modules.recommend.RecommendModule;
import com.velbenix.download.AppDownloadModule;
import com.lansavik.modules.recommend.RecommendProvider;

public class RecommendPluginRegistrar implements ModuleRegistryConsumer {

    @Override
    public void registerModules(ModuleRegistry info) {

        info.registerModule("recommend", RecommendModule.class, new RecommendGsonModule());
        info.registerModule("reapp", RecommendProvider.class, new RankRecommendModule());
        info.registerModule("download", DownloadModule.class, new AppDownloadModule());
    }

}

package com.lansavik.ga.plugin;

import com.lansavik.baseui.framework.ModuleManager;
import com.lansavik.baseui.framework.ModuleRegister;
import com.lansavik.modules.ga.GaModule;

/**
 * Registers the GaModule implementation with the module manager under the "googleanalytics" key.
 */
public class ModuleGaRegister implements ModuleRegister {
    @Override
    public void onRegister(ModuleManager module) {
        module.register("googleanalytics", GaModule.class, new GaModuleImpl());
    }
}

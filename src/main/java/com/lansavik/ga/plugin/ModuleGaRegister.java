/*
 * Registers GaModuleImpl in the module registry under the key "googleanalytics" as the
 * implementation of GaModule.
 */
package com.lansavik.ga.plugin;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.modules.ga.GaModule;

public class ModuleGaRegister implements ModuleRegistryConsumer {
    @Override
    public void registerModules(ModuleRegistry module) {
        module.registerModule("googleanalytics", GaModule.class, new GaModuleImpl());
    }
}

/*
 * Registers a single AppLockModule with the module registry under the key "applock", exposed
 * through the ServiceModule interface.
 */
package com.lansavik.module.applock.entry;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.module.applock.data.ServiceModule;

public class AppLockRegistrar implements ModuleRegistryConsumer {

    @Override
    public void registerModules(ModuleRegistry registry) {
        registry.registerModule("applock", ServiceModule.class, new AppLockModule());
    }
}

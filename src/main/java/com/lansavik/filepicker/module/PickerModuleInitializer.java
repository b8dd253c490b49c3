/*
 * Registers one ImagePickerModule with the host's module registry under the key "imgvideopicker"
 * as its ActivityModule implementation.
 */
package com.lansavik.filepicker.module;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.module.host.ActivityModule;

public class PickerModuleInitializer implements ModuleRegistryConsumer {

    @Override
    public void registerModules(ModuleRegistry registry) {
        registry.registerModule("imgvideopicker", ActivityModule.class, new ImagePickerModule());
    }
}

/*
 * Registers one ShortcutPlugin instance with the module registry under the key "shortcut", as its
 * IntentModule implementation.
 */
package com.lansavik.module.shortcut.plugin;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.module.host.IntentModule;

public class ShortcutRegistrar implements ModuleRegistryConsumer {

    @Override
    public void registerModules(ModuleRegistry registry) {
        registry.registerModule("shortcut", IntentModule.class, new ShortcutPlugin());
    }
}

/*
 * Implemented by code that registers modules, and ModuleInjector.registerTo hands it the shared
 * registry.
 */
package com.lansavik.baseui.framework;

public interface ModuleRegistryConsumer { //DI
    void registerModules(ModuleRegistry moduleRegistry);
}

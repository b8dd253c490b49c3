/*
 * Contract for storing modules under a string key plus a class, finding them by that same pair,
 * and initializing all registered modules.
 */
package com.lansavik.baseui.framework;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * 用于管理基于自定义框架模块
 */
public interface ModuleRegistry {
    @Nullable
    Module getModule(String key, Class<? extends Module> clazz);

    void registerModule(String key, Class<? extends Module> clazz, Module module);

    void initAll(Context context);
}

package com.lansavik.module.lockscreen.core;

import android.content.Context;

import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.modules.lockscreen.LockscreenManager;
import com.lansavik.modules.settings.LockConfig;

/**
 * Registers the lock screen module ("lockscreen") and the lock settings ("configure" and
 * "lock_config", one object).
 */
public class LockscreenRegistrar implements ModuleRegistryConsumer {
    private final Context context;

    public LockscreenRegistrar(Context context) {
        this.context = context;
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        LockscreenManagerImpl manager = new LockscreenManagerImpl();
        PrefsLockConfig config = new PrefsLockConfig(context, manager);
        manager.setConfig(config);
        registry.registerModule("lockscreen", LockscreenManager.class, manager);
        registry.registerModule("configure", LockConfig.class, config);
        registry.registerModule("lock_config", LockConfig.class, config);
    }
}

package com.lansavik.umeng.message;

import android.content.Context;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;

/**
 * A module that registers push message handlers with {@link MessageDispatcher}. It registers itself
 * under "message"; its handlers are registered when the registry initialises it or when it is
 * attached, whichever comes first.
 */
public abstract class MessageModule implements Module, ModuleInitializer, ModuleRegistryConsumer {

    private boolean attached;

    protected abstract void registerHandlers(Context context);

    @Override
    public void registerModules(ModuleRegistry moduleRegistry) {
        moduleRegistry.registerModule("message", MessageModule.class, this);
    }

    @Override
    public boolean initModule(Context context) {
        attach(context);
        return true;
    }

    public synchronized void attach(Context context) {
        if (!attached) {
            attached = true;
            registerHandlers(context);
        }
    }
}

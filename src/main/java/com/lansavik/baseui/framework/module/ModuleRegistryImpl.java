/*
 * A single in-memory registry keyed by name plus class, created eagerly when the class loads.
 * initAll walks the modules in registration order. Initializer modules run on the calling thread,
 * or on one shared worker thread if marked as background. Gson-configurable modules adjust a
 * common builder that finally becomes the JSON utility's Gson.
 */
package com.lansavik.baseui.framework.module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.lansavik.baseui.framework.BackgroundModule;
import com.lansavik.baseui.framework.GsonConfigurable;
import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ModuleRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import z.hol.json.JsonUtils;

class ModuleRegistryImpl implements ModuleRegistry {
    private static final ModuleRegistry instance;

    static {
        instance = new ModuleRegistryImpl();
    }

    public static ModuleRegistry getInstance() {
        return instance;
    }

    /**
     * Declared as a HashMap but built as a LinkedHashMap, so initAll visits modules in
     * registration order; registering the same key again replaces the module but keeps its
     * original position.
     */
    private final HashMap<String, Module> modules = new LinkedHashMap<>();
    private ExecutorService executor = null;

    private ModuleRegistryImpl() {
    }

    @NonNull
    @Override
    public Module getModule(@NonNull String key, Class<? extends Module> clazz) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException();
        }
        // Lookup uses the same composite key as registration. For example, the key "calendar" with
        // class app.CalendarModule becomes "calendar:app.CalendarModule", so the same name under a
        // different class finds nothing.
        String qulifiedKey = buildKey(key, clazz);
        Module module = modules.get(qulifiedKey);
        if (module == null) {
            module = missingModule(clazz);
        }

        return module;
    }

    @Override
    public void registerModule(String key, Class<? extends Module> clazz, Module module) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException();
        }

        String qulifiedKey = buildKey(key, clazz);
        modules.put(qulifiedKey, module);
    }

    public GsonBuilder createGson() {
        GsonBuilder gson = new GsonBuilder();
        gson.serializeNulls();
        gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return gson;
    }

    @Override
    public void initAll(Context context) {
        // Each call starts a fresh builder that serializes nulls and uses lower-case underscore
        // field names, and any module may then change it.
        GsonBuilder gson = createGson();
        for (Module module : modules.values()) {
            if (ModuleInitializer.class.isInstance(module)) {
                if (module instanceof BackgroundModule) {
                    if (executor == null) {
                        // The executor has one thread, so background modules initialize one at a
                        // time in registration order, but alongside the foreground ones.
                        executor = Executors.newSingleThreadExecutor();
                    }
                    executor.submit(new ModuleInitTask(context, (ModuleInitializer) module));
                } else {
                    if (!((ModuleInitializer) module).initModule(context)) {
                        ModuleInjector.logError(module.getClass().getSimpleName() + " init error");
                    }
                }
            }

            if (module instanceof GsonConfigurable) {
                ((GsonConfigurable) module).configureGson(gson);
            }
        }

        if (executor != null) {
            // shutdown lets submitted tasks finish but takes no new ones, and initAll does not
            // wait, so background modules may still be initializing after it returns; a later
            // initAll creates a new executor.
            executor.shutdown();
            executor = null;
        }

        JsonUtils.setGson(gson.create());
    }

    private String buildKey(String key, Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(":").append(clazz != null ? clazz.getName() : "null");
        return sb.toString();
    }

    public Module missingModule(Class<? extends Module> clz) {
        ModuleInjector.logError("模块 " + clz.getSimpleName() + " 未注册!!");
        return null;
    }

    private static class ModuleInitTask implements Runnable {
        private Context context;
        private ModuleInitializer module;

        public ModuleInitTask(Context context, ModuleInitializer module) {
            this.context = context;
            this.module = module;
        }

        @Override
        public void run() {
            if (this.module != null) {
                if (!this.module.initModule(context)) {
                    ModuleInjector.logError(
                            this.module.getClass().getSimpleName() + " init error().");
                }
            }
        }
    }
}

/*
 * Static front end to the single module registry. Callers register modules through registerTo,
 * then either inject annotated fields or look modules up by key and class. inject reads the
 * @Inject fields declared directly on the target's runtime class. It assigns each one the module
 * registered under the annotation's key and the field's own type, or null when none is registered.
 */
package com.lansavik.baseui.framework.module;

import android.util.Log;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleRegistry;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;

import java.lang.reflect.Field;

/**
 * 模块的注册、注入与获取
 *
 * @see ModuleRegistryConsumer
 */
public class ModuleInjector {

    private static final ModuleRegistry registry = ModuleRegistryImpl.getInstance();

    public static ModuleRegistry getRegistry() {
        return registry;
    }

    public static void logError(String message) {
        Log.e("ModuleOperator", message);
    }

    public static void registerTo(ModuleRegistryConsumer conusmer) {
        conusmer.registerModules(registry);
    }

    /**
     * 请求注入对象中标注有{@link Inject @Inject}的字段
     * @param target 注射目标
     */
    public static void inject(Object target) {
        Class cls = target.getClass();
        injectFields(target, cls);
    }

    /**
     * 注入模块
     *
     * @param target 注射对象
     * @param cls    注入字段目标所在的类型
     */
    public static void injectFields(Object target, Class cls) {
        // getDeclaredFields covers only this class and not its superclasses, so annotated fields
        // inherited from a parent stay unset unless injectFields is called again with that parent
        // class.
        Field[] fields = cls.getDeclaredFields();

        boolean injected = false;
        for (Field field : fields) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject != null) {
                injected = true;
                Class<Module> targetClass = Module.class;
                Class<?> fieldCls = field.getType();

                // A field whose type does not implement Module is skipped without a log, yet it
                // still counts as found for the check below.
                if (targetClass.isAssignableFrom(fieldCls)) {
                    String key = inject.value();
                    Module ins = registry.getModule(key, (Class<? extends Module>) fieldCls);

                    field.setAccessible(true);
                    try {
                        field.set(target, ins);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!injected) {
            logError(target.getClass().getSimpleName() + " 请求注入却没有发现要注入的字段．");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Module> T getModule(String key, Class<? extends Module> clazz) {
        return (T) registry.getModule(key, clazz);
    }
}

/*
 * Starts the plugin framework by reflectively calling the static init method of its loader class.
 * The class is found through the supplied class loader and resolved again on every call.
 */
package com.mobvista.msdk.config.system.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.mobvista.msdk.hack.Hack;
import com.mobvista.msdk.hack.Hack.HackDeclaration.HackAssertionException;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class RuntimeBridge {
    private static final String FrameworkLoader = "com.mobvista.msdk.framework.FrameworkLoader";

    /**
     * classLoader is used only to find the class, while mLoader is the ClassLoader passed to init.
     * Arguments must follow the Class array order, so pluginPathSet fills the AssetManager slot; a
     * failed lookup surfaces to the caller as HackAssertionException.
     */
    public static Object FrameworkLoader_invoke(Context mContext, ClassLoader classLoader, ApplicationInfo mApplicationInfo, AssetManager pluginPathSet, String oat_file, Resources mResources, String atlasPluginMgrName, DexClassLoader mLoader, List<String> dexEntryClasses) throws HackAssertionException, InvocationTargetException {
        return Hack.into(classLoader, FrameworkLoader).method("init", new Class[]{Context.class, ApplicationInfo.class, AssetManager.class, String.class, Resources.class, String.class, ClassLoader.class, List.class} ).invoke(null, mContext, mApplicationInfo, pluginPathSet, oat_file, mResources, atlasPluginMgrName, mLoader, dexEntryClasses);
    }
}

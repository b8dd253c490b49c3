// Stand-in for the Mobvista SDK's bridge to the plugin framework's loader
// (com.mobvista.msdk.config.system.bridge.FrameworkBridge). FrameworkLoader_getVersion stays null
// until a loaded plugin framework is resolved through allClasses/allMethods; APFSystem.getVersion
// answers null until then.
package com.mobvista.msdk.config.system.bridge;

import com.mobvista.msdk.config.system.BridgeSystem.HackCollection;
import com.mobvista.msdk.hack.Hack;
import com.mobvista.msdk.hack.Hack.HackedClass;
import com.mobvista.msdk.hack.Hack.HackedMethod;
import com.mobvista.msdk.pluginFramework.PluginFramework;

public class FrameworkBridge implements HackCollection {
    public static HackedClass<Object> FrameworkLoader;
    public static HackedMethod FrameworkLoader_getVersion;

    @Override
    public void allClasses() throws Hack.HackDeclaration.HackAssertionException {
        ClassLoader loader;
        try {
            loader = PluginFramework.getPluginClassLoader();
        } catch (Exception e) {
            throw new Hack.HackDeclaration.HackAssertionException(e);
        }
        FrameworkLoader = Hack.into(loader, "com.mobvista.msdk.framework.FrameworkLoader");
    }

    @Override
    public void allMethods() throws Hack.HackDeclaration.HackAssertionException {
        FrameworkLoader_getVersion = FrameworkLoader.staticMethod("getVersion");
    }

    @Override
    public void allFields() {
    }
}

/*
 * Holds reflective handles to classes and methods loaded by the plugin class loader, so host code
 * can call into the common plugin without compile-time links to it. allClasses must run before
 * allMethods, because each method handle is looked up on a HackedClass that allClasses stores. All
 * handles are static fields shared by every caller. The invoke helpers fetch the plugin's
 * controller through its static getInstance and call init, preload or release on the result.
 */
package com.mobvista.msdk.config.system.bridge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mobvista.msdk.config.system.BridgeSystem.GROUP;
import com.mobvista.msdk.config.system.BridgeSystem.GroupType;
import com.mobvista.msdk.config.system.BridgeSystem.HackCollection;
import com.mobvista.msdk.config.system.MMLog;
import com.mobvista.msdk.hack.Hack;
import com.mobvista.msdk.hack.Hack.HackedClass;
import com.mobvista.msdk.hack.Hack.HackedMethod;
import com.mobvista.msdk.pluginFramework.PluginFramework;

import java.util.Map;

@GROUP(TYPE = GroupType.COMMON)
public class CMPluginBridge implements HackCollection {

    /**
     * These stay null until allMethods runs; the invoke helpers depend on
     * SDKController_getInstance and the matching method handle having been resolved.
     */
    public static HackedMethod Router_getFragment;
    public static HackedMethod Router_getService;
    public static HackedMethod Router_insetView;
    public static HackedMethod Router_normalInterface;
    public static HackedClass<Object> Router;

    public static HackedMethod SDKController_getInstance;
    public static HackedMethod SDKController_init;
    public static HackedMethod SDKController_preload;
    public static HackedMethod SDKController_release;
    public static HackedClass<Object> SDKController;

    public static HackedMethod DownloadProvider_onBind;
    public static HackedMethod DownloadProvider_onStartCommand;
    public static HackedMethod DownloadProvider_onCreate;
    public static HackedMethod DownloadProvider_onDestroy;
    public static HackedMethod DownloadProvider_setHostService;
    public static HackedClass<Object> DownloadProvider;

    public static HackedMethod BaseFragment_dispatchKeyEvent;
    public static HackedClass<Object> BaseFragment;


    /**
     * After logging, returns null if the plugin framework throws; allClasses then passes that
     * value to Hack.into.
     */
    public static ClassLoader getClassLoader() {
        ClassLoader classLoader = null;
        try {
            classLoader = PluginFramework.getPluginClassLoader();
        } catch (Exception e) {
            Log.e("wt", "", e);
        }
        return classLoader;
    }
    public static void invoke_sdkcontroller_init(Map map, Context context){
        try {
            // getInstance is static, so it is invoked with a null target; its result is the
            // receiver for init.
            Object sdkController = SDKController_getInstance.invoke(null);
            SDKController_init.invoke(sdkController,map,context);
        } catch (Exception e) {
            MMLog.e("invoke sdkcontroller init error");
        }
    }
    public static void invoke_sdkcontroller_preload(Map<String, Object> map){
        try {
            Object sdkController = SDKController_getInstance.invoke(null);
            SDKController_preload.invoke(sdkController,map);
        } catch (Exception e) {
            MMLog.e("invoke sdkcontroller init error");
        }
    }
    public static void invoke_sdkcontroller_release(){
        try {
            // release takes nothing beyond the controller instance; errors are swallowed as in the
            // helpers above.
            Object sdkController = SDKController_getInstance.invoke(null);
            SDKController_release.invoke(sdkController);
        } catch (Exception e) {
            MMLog.e("invoke sdkcontroller init error");
        }
    }
    @Override
    public void allClasses() throws Hack.HackDeclaration.HackAssertionException {
        // Each name is resolved through the plugin class loader; the parameter lists in allMethods
        // must match the signatures declared in these classes.
        Router = Hack.into(getClassLoader(), "com.mobvista.msdk.plugin.common.Router");
        SDKController = Hack.into(getClassLoader(), "com.mobvista.msdk.base.controller.SDKController");
        DownloadProvider = Hack.into(getClassLoader(),"com.mobvista.msdk.base.download.DownloadProvider");
        BaseFragment = Hack.into(getClassLoader(),"com.mobvista.msdk.base.fragment.BaseFragment");
    }

    @Override
    public void allMethods() throws Hack.HackDeclaration.HackAssertionException {
        Router_getFragment = Router.method("getFragment", Map.class);
        Router_getService = Router.method("getService", Map.class);
        Router_insetView = Router.method("insetView", ViewGroup.class, Map.class);
        Router_normalInterface = Router.method("normalInterface", Context.class, Map.class);

        // getInstance is resolved as a static method and the others as instance methods, which are
        // called on its result.
        SDKController_getInstance = SDKController.staticMethod("getInstance");
        SDKController_init = SDKController.method("init",Map.class,Context.class);
        SDKController_preload = SDKController.method("preload",Map.class);
        SDKController_release = SDKController.method("release");

        // The DownloadProvider handles follow Service lifecycle signatures, and setHostService
        // takes the host Service.
        DownloadProvider_onBind = DownloadProvider.method("onBind",Intent.class);
        DownloadProvider_onStartCommand = DownloadProvider.method("onStartCommand",Intent.class,int.class,int.class);
        DownloadProvider_onCreate = DownloadProvider.method("onCreate");
        DownloadProvider_onDestroy = DownloadProvider.method("onDestroy");
        DownloadProvider_setHostService = DownloadProvider.method("setHostService",Service.class);
        BaseFragment_dispatchKeyEvent = BaseFragment.method("dispatchKeyEvent",KeyEvent.class);
    }

    /**
     * No plugin fields are needed, so this is left empty.
     */
    @Override
    public void allFields() {
    }
}

/*
 * Wraps reflective access to the native ad provider class, loaded by the plugin class loader, in a
 * lazily created singleton. getInstance installs the new bridge as Hack's assertion failure
 * handler, then resolves the class and its methods. It keeps the instance only if no failure was
 * recorded in mExceptionArray; otherwise it returns null and a later call tries again. The invoke
 * methods call the resolved handles on a provider object supplied by the caller.
 */
package com.mobvista.msdk.config.system.bridge;

import android.util.Log;
import android.view.View;

import com.mobvista.msdk.config.system.BridgeSystem.HackCollection;
import com.mobvista.msdk.hack.AssertionArrayException;
import com.mobvista.msdk.hack.Hack;
import com.mobvista.msdk.hack.Hack.AssertionFailureHandler;
import com.mobvista.msdk.hack.Hack.HackDeclaration.HackAssertionException;
import com.mobvista.msdk.hack.Hack.HackedClass;
import com.mobvista.msdk.hack.Hack.HackedMethod;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.pluginFramework.PluginFramework;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class NativePluginBridge implements HackCollection, AssertionFailureHandler {
    private HackedClass<Object> NativeProvider;
    private HackedMethod NativeProvider_registerView;
    private HackedMethod NativeProvider_loadMVAd;
    private HackedMethod NativeProvider_release;
    private HackedMethod NativeProvider_preload;

    private static NativePluginBridge mBridge;

    /**
     * Collects each assertion failure seen during setup; it stays null when every lookup succeeds,
     * which is how getInstance judges success.
     */
    private AssertionArrayException mExceptionArray;

    private NativePluginBridge() {
        mExceptionArray = null;
    }

    private static ClassLoader getClassLoader() {
        ClassLoader classLoader = null;
        try {
            classLoader = PluginFramework.getPluginClassLoader();
        } catch (Exception e) {
            Log.e("wt", "", e);
        }
        return classLoader;
    }

    public static NativePluginBridge getInstance() {
        if (mBridge == null) {
            NativePluginBridge newBridge = new NativePluginBridge();
            boolean success = false;
            try {
                // The handler must be set before the lookups so that their failures reach
                // onAssertionFailure on this new instance.
                Hack.setAssertionFailureHandler(newBridge);
                newBridge.allClasses();
                newBridge.allMethods();
                newBridge.allFields();
                // Success requires that no HackAssertionException was thrown and that no failure
                // was recorded.
                success = newBridge.mExceptionArray == null;
            } catch (HackAssertionException e) {
                Log.e("Hack", "HackAssertionException", e);
            } finally {
                // Cleared in finally so that Hack lookups made elsewhere later do not report to
                // this bridge.
                Hack.setAssertionFailureHandler(null);
                if (!success) {
                    if (mBridge != null) {
                        Log.e("Hack", "Create NativePluginBridge failed.", mBridge.mExceptionArray);
                    } else if (newBridge != null) {
                        Log.e("Hack", "Create NativePluginBridge failed.", newBridge.mExceptionArray);
                    }
                }
            }

            // On failure mBridge stays null, so this call returns null and the next call repeats
            // the whole setup.
            if (success) {
                mBridge = newBridge;
            }
        }
        return mBridge;
    }

    public void allClasses() throws HackAssertionException {
        NativeProvider = Hack.into(getClassLoader(), "com.mobvista.msdk.mvnative.service.NativeProvider");
    }

    public void allMethods() throws HackAssertionException {
        NativeProvider_registerView = NativeProvider.method("registerView", View.class, Campaign.class);
        NativeProvider_loadMVAd = NativeProvider.method("loadMVAd");
        NativeProvider_release = NativeProvider.method("release");
        // preload is resolved as static, so invoke_nativeProvider_preload passes a null target.
        NativeProvider_preload = NativeProvider.staticMethod("preload", Map.class);
    }

    public void allFields() {
    }

    /**
     * Each invoke method turns a wrong argument or an exception thrown by the provider into an
     * unchecked RuntimeException, with the original as its cause.
     */
    public void invoke_nativeProvider_loadMVAd(Object target) {
        try {
            NativeProvider_loadMVAd.invoke(target);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Hack调用失败", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Hack调用失败", e);
        }
    }

    public void invoke_nativeProvider_preload(Map<String, Object> s) {
        try {
            NativeProvider_preload.invoke(null, s);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Hack调用失败", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Hack调用失败", e);
        }
    }

    public void invoke_nativeProvider_registerView(Object target, View mAdview,
                                                   Campaign mCampaign) {
        try {
            NativeProvider_registerView.invoke(target, mAdview, mCampaign);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Hack调用失败", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Hack调用失败", e);
        }

    }

    public void invoke_nativeProvider_release(Object target) {
        try {
            NativeProvider_release.invoke(target);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Hack调用失败", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Hack调用失败", e);
        }

    }

    @Override
    public boolean onAssertionFailure(HackAssertionException e) {
        // The array is created only on the first failure, so a null array after setup means
        // nothing failed.
        if (mExceptionArray == null) {
            Log.i("NativeBridge", "onassertionFailure is null");
            mExceptionArray = new AssertionArrayException(
                    "NativeBridge hack failed");
        }
        mExceptionArray.addException(e);
        Log.i("NativeBridge", "onassertionFailure in NativeBridge");
        // Returns true for every recorded failure.
        return true;
    }

}

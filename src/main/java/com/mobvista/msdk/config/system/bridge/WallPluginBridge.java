/*
 * Looks up a provider class and four of its methods through reflection, using the plugin class
 * loader, and offers typed wrappers that call them. getInstance builds one shared bridge. It
 * installs the bridge as the Hack assertion handler, then resolves classes, then methods, then
 * fields. The bridge is kept only if no assertion failure was collected. Each invoke_ wrapper
 * rethrows argument and target exceptions as RuntimeException.
 */
package com.mobvista.msdk.config.system.bridge;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.config.system.BridgeSystem.HackCollection;
import com.mobvista.msdk.hack.AssertionArrayException;
import com.mobvista.msdk.hack.Hack;
import com.mobvista.msdk.hack.Hack.AssertionFailureHandler;
import com.mobvista.msdk.hack.Hack.HackDeclaration.HackAssertionException;
import com.mobvista.msdk.hack.Hack.HackedClass;
import com.mobvista.msdk.hack.Hack.HackedMethod;
import com.mobvista.msdk.pluginFramework.PluginFramework;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class WallPluginBridge implements HackCollection,
		AssertionFailureHandler {

	/**
	 * Stays null after a failed build, so getInstance returns null and the next call runs the
	 * whole resolution again.
	 */
	static private WallPluginBridge mBridge;
	/**
	 * Null until the first assertion failure; getInstance treats any non-null value as a failed
	 * build.
	 */
	private AssertionArrayException mExceptionArray = null;

	private HackedClass<Object> WallProvider;
	private HackedMethod WallProvider_release;
	private HackedMethod WallProvider_preload;
	private HackedMethod WallProvider_load;
	private HackedMethod WallProvider_getLayout;

	private WallPluginBridge() {}

	/**
	 * Returns null when the plugin framework throws, after logging the error.
	 */
	private static ClassLoader getClassLoader(){
		ClassLoader loader = null;
		try {
			loader = PluginFramework.getPluginClassLoader();
		} catch (Exception e) {
			Log.e("wt", "", e);
		}
		return loader;
	}

	public static WallPluginBridge getInstance() {
		if (mBridge == null) {
			WallPluginBridge bridge = new WallPluginBridge();
			// Only kept when every hack resolved without an assertion failure
			boolean success = false;
			try {
				Hack.setAssertionFailureHandler(bridge);
				bridge.allClasses();
				bridge.allMethods();
				bridge.allFields();
				if (bridge.mExceptionArray == null) {
					success = true;
				}
			} catch (HackAssertionException e) {
				Log.e("Hack", "HackAssertionException", e);
			} finally {
				// Cleared in finally so the global handler does not keep pointing at this bridge,
				// whether the build succeeds, fails or throws.
				Hack.setAssertionFailureHandler(null);
				if (success == false) {
					if (mBridge != null) {
						Log.e("Hack", "Create WallPluginBridge failed.",
								mBridge.mExceptionArray);
					} else if (bridge != null) {
						Log.e("Hack", "Create WallPluginBridge failed.",
								bridge.mExceptionArray);
					}
				} else {
					mBridge = bridge;
				}
			}
		}
		return mBridge;
	}

	@Override
	public boolean onAssertionFailure(HackAssertionException e) {
		// Created lazily so that every failure during one build is added to the same aggregate
		// exception.
		if (mExceptionArray == null) {
			Log.i("wallBridge","onassertionFailure is null");
			mExceptionArray = new AssertionArrayException("wallBridge hack failed");
		}
		mExceptionArray.addException(e);
		Log.i("wallBridge","onassertionFailure in wallBridge");
		return true;
	}

	@Override
	public void allClasses() throws HackAssertionException {
		WallProvider = Hack.into(getClassLoader(),
				"com.mobvista.msdk.appwall.service.HandlerProvider");

	}

	@Override
	public void allMethods() throws HackAssertionException {
		// Relies on allClasses having set WallProvider first; preload and getLayout are looked up
		// as static methods, release and load as instance methods.
		WallProvider_release = WallProvider.method("release");
		WallProvider_preload = WallProvider.staticMethod("preload", Map.class);
		WallProvider_load = WallProvider.method("load");
		WallProvider_getLayout = WallProvider.staticMethod("getLayout",
				Context.class, String.class, String.class);

	}

	@Override
	public void allFields() {

	}

	/**
	 * thiz must be an instance of the resolved provider class; the original exception is kept as
	 * the cause of the RuntimeException.
	 */
	public void invoke_wallProvider_release(Object thiz) {
		try {
			WallProvider_release.invoke(thiz);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Hack调用失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Hack调用失败", e);
		}
	}

	public void invoke_wallProvider_preload(Map<String, Object> params) {
		try {
			// Static method, so the receiver passed is null.
			WallProvider_preload.invoke(null, params);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Hack调用失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Hack调用失败", e);
		}
	}

	public void invoke_wallProvider_load(Object thiz) {
		try {
			WallProvider_load.invoke(thiz);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Hack调用失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Hack调用失败", e);
		}
	}

	public void invoke_wallProvider_getLayout(Context context, String appId,
			String userId) {
		try {
			// Static call with a null receiver; the three arguments must match the Context,
			// String, String signature resolved in allMethods.
			WallProvider_getLayout.invoke(null, context, appId, userId);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Hack调用失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Hack调用失败", e);
		}
	}
}

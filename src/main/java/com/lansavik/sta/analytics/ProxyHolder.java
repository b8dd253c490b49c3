/*
 * Holds one weakly referenced object and hands it out by type. When it has been collected or has
 * the wrong type, callers get a cached dynamic proxy of the requested type whose every method
 * returns null. Proxies are created once per class and reused.
 */
package com.lansavik.sta.analytics;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

public final class ProxyHolder {

	@SuppressWarnings("rawtypes")
	private static WeakReference<Object> instanceRef = null;

	public static void setInstance(Object obj) {
		// Clears the old reference before replacing it; passing null just drops it.
		if (instanceRef != null) {
			instanceRef.clear();
			instanceRef = null;
		}
		instanceRef = (obj != null) ? new WeakReference<Object>(obj) : null;
	}

	public static <T> T getInstance(@NonNull Class<T> clz) {
		Object obj = null;
		if (instanceRef != null) {
			obj = instanceRef.get();
		}
		// isInstance is false for null, so a collected or unset object also falls through to the
		// proxy.
		return clz.isInstance(obj) ? (T) obj : createProxy(clz);
	}

	@SuppressWarnings("rawtypes")
	static <T> T createProxy(Class<T> clz) {
		// WeakHashMap keys let a cached proxy go when its Class is no longer referenced.
		Object proxy = proxies.get(clz);
		if (proxy == null) {
			ClassLoader loader = ProxyHolder.class.getClassLoader();
			// Proxy.newProxyInstance accepts only interfaces, so clz must be one or this throws
			// IllegalArgumentException.
			proxy = Proxy.newProxyInstance(loader, new Class[] { clz }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					return null;
				}
			});
			proxies.put(clz, proxy);
		}
		return (T) proxy;
	}

	@SuppressWarnings("rawtypes")
	private static WeakHashMap<Class, Object> proxies = new WeakHashMap<Class, Object>();

	private ProxyHolder() {
	}
}

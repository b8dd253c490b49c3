/*
 * Thin entry point to a plugin framework. init starts PluginFramework with the app's info, assets,
 * files directory path, resources and the prefix "mv". The other methods forward calls through
 * bridge handles invoked with a null first argument. getVersion and init absorb failures and
 * return null, while the routing methods let InvocationTargetException reach the caller.
 */
package com.mobvista.msdk.config.system;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;

import com.mobvista.msdk.config.system.bridge.CMPluginBridge;
import com.mobvista.msdk.config.system.bridge.FrameworkBridge;
import com.mobvista.msdk.pluginFramework.PluginFramework;
import com.mobvista.msdk.pluginFramework.PluginServiceAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APFSystem {

	public static String getVersion() {
		try {
			Object version = FrameworkBridge.FrameworkLoader_getVersion
					.invoke(null, new Object[] {});
			if (version != null) {
				return version.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("E", "com.mobvista.msdk.plugin.framework.FrameworkLoader not found");
			return null;
		}
	}

	public Fragment findFragment(Map<String, Object> extra) throws InvocationTargetException {
		// The result is cast to Fragment, so a router returning any other type fails here with
		// ClassCastException.
		return (Fragment) CMPluginBridge.Router_getFragment.invoke(null, new Object[] { extra });
	}

	public PluginServiceAgent findProvider() throws InvocationTargetException {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request map has a single entry naming the download provider class under the key
		// Download; whatever comes back is wrapped in a ProviderShell and a PluginServiceAgent.
		params.put("Download","com.mobvista.msdk.base.download.DownloadProvider");
		Object ret = CMPluginBridge.Router_getService.invoke(null, new Object[] { params });
		
		return new PluginServiceAgent(new PluginServiceAgent.ProviderShell(ret));
	}

	public Set<String> init(Context paramContext, Map<String, String> params,
			List<String> packagesList) {
		Set<String> result = null;
		try {
			result = PluginFramework.init(paramContext,
					paramContext.getApplicationInfo(),
					paramContext.getAssets(), paramContext.getFilesDir()
							.getAbsolutePath(), paramContext.getResources(),
					"mv", params, packagesList);
		} catch (Exception e) {
			Log.e("E", "", e);
		}
		return result;
	}

	public Object inset(ViewGroup viewGroup, Map<String, Object> map)
			throws InvocationTargetException {
		// Both inset and normalInterface require a layout_type key; a null map or a missing key
		// throws RuntimeException before any bridge call.
		if(map != null && map.containsKey("layout_type"))
			return CMPluginBridge.Router_insetView.invoke(null, new Object[] {viewGroup, map});
		else
			throw new RuntimeException("AFPSystem无法获取unit_id.");
	}

	public Object normalInterface(Context context, Map<String, Object> params) throws InvocationTargetException {
		if(params != null && params.containsKey("layout_type")){
			return CMPluginBridge.Router_normalInterface.invoke(null, new Object[] {context, params});
		}else{
			throw new RuntimeException("AFPSystem can not get layout type.");
		}
	}
}

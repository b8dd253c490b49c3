/*
 * Builds the query URL for a plugin update request, plus the helpers it needs: URL encoding,
 * reading a plugin name and version from a zip file name, mapping plugin names to numeric codes
 * and back, and comparing a file's MD5. buildParams appends app and device fields from the map and
 * a signature, then calls checkPlugins. checkPlugins turns either the zips already in the plugin
 * directory or the supplied name list into a JSON object of code to version, using getPluginDesc
 * and getPluginNum.
 */
package com.mobvista.msdk.config.system;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帮助类
 * 
 */
public class UpdateUtils {

	/**
	 * Numeric codes used as keys in the plugin_version JSON; each pairs with the name constant of
	 * the same suffix below, and getPluginName and getPluginNum translate between the two.
	 */
	public static final String NUM_PLUGIN_FRAMEWORK = "1";

	public static final String NUM_PLUGIN_COMMON = "2";

	public static final String NUM_PLUGIN_NATIVE = "3";

	public static final String NUM_PLUGIN_FACEBOOK = "4";
	
	public static final String NUM_PLUGIN_BANNER = "5";
	
	public static final String NUM_PLUGIN_INTERSTITIAL= "6";
	
	public static final String NUM_PLUGIN_WALL= "7";
	
	public static final String PLUGIN_FRAMEWORK = "mvframeworkplugin";
	
	public static final String PLUGIN_COMMON = "mvcommonplugin";
	
	public static final String PLUGIN_NATIVE = "mvnativeplugin";
	
	public static final String PLUGIN_FACEBOOK= "mvfacebookplugin";
	
	public static final String PLUGIN_BANNER= "mvbannerplugin";
	
	public static final String PLUGIN_INTERSTITIAL = "mvinterstitialplugin";
	
	public static final String PLUGIN_WALL = "mvwallplugin";
	
	/**
	 * 插件安装目录名
	 */
	public static String PLUGIN_ROOT = "mvplugins_raw";
	/**
	 * 插件安装目录名
	 */
	public static String PLUGIN_DIR = "plugins";

	/**
	 * 请求链接
	 * @param data
	 *            参数列表
	 * 
	 * @return 返回请求url
	 */
	@SuppressWarnings("unchecked")
	public static String buildParams(Map<String, Object> data, String cacheRootDir) {
		// A null or empty map yields null instead of a URL.
		if (data != null && data.size() > 0) {
			// The sign value is SignUtil.getLowerMd5 of app_id followed directly by app_key, with
			// no separator.
			String sign = SignUtil.getLowerMd5((String) data.get("app_id")+(String)data.get("app_key"));

			StringBuffer sb = new StringBuffer("https://plugins.sdk-host.example/sdk/plugins");
			// Fields wrapped in urlEncode must be present, since a null reaches URLEncoder.encode
			// and its NullPointerException is not caught here; the others are concatenated raw, so
			// a missing one appears as the text null.
			sb.append("?platform=" + data.get("platform"))
					.append("&os_version=" + urlEncode((String) data.get("os_version")))
					.append("&package_name=" + urlEncode((String) data.get("package_name")))
					.append("&app_version_name=" + urlEncode((String) data.get("app_version_name")))
					.append("&app_version_code=" + data.get("app_version_code"))
					.append("&orientation=" + data.get("orientation")).append("&android_id=" + data.get("android_id"))
					.append("&model=" + urlEncode((String) data.get("model"))).append("&imei=" + data.get("imei"))
					.append("&mac=" + data.get("mac")).append("&gaid=" + data.get("gaid"))
					.append("&mnc=" + data.get("mnc")).append("&mcc=" + data.get("mcc"))
					.append("&network_type=" + data.get("network_type"))
					.append("&language=" + urlEncode((String) data.get("language")))
					.append("&timezone=" + urlEncode((String) data.get("timezone")))
					.append("&useragent=" + urlEncode((String) data.get("useragent")))
					.append("&sdk_version=" + data.get("sdk_version")).append("&screen_size=" + urlEncode((String) data.get("screen_size")))
					.append("&app_id=" + data.get("app_id"))
					.append("&sign=" + sign);

			// plugin_collections only matters when the plugin directory holds no files; see
			// checkPlugins.
			List<String> plugins = (List<String>) data.get("plugin_collections");
			String plugins_enum = checkPlugins(plugins, cacheRootDir);
			Log.i("MobvistaSDK", "versionEnum = " + plugins_enum);
			if (plugins_enum != null) {
				try {
					plugins_enum = urlEncode(plugins_enum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// plugin_version carries JSON such as {"3":"1.2.3"}, percent-encoded so braces and
			// quotes can travel in the query.
			sb.append("&plugin_version=" + plugins_enum);

			return sb.toString();
		}

		return null;
	}

	/**
	 * 给字符串url编码，将特殊字符转成可传输的字符
	 */
	private static String urlEncode(String url) {
		// Only the checked encoding exception is caught; in that case the initial value is
		// returned.
		String result = " ";
		try {
			result = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检查plugin是否存在
	 * 
	 * @param plugins plugin名字列表，插件名字格式：插件名_版本号.zip
	 * @return 插件版本号的json字符串
	 */
	private static String checkPlugins(List<String> plugins, String cacheRootDir) {
		JSONObject jsobj = new JSONObject();
		try {
			// The directory under cacheRootDir is named by PLUGIN_DIR, which is read at call time;
			// mkdir creates it when absent.
			File pluginRoot = new File(cacheRootDir, PLUGIN_DIR);
			pluginRoot.mkdir();
			// Files on disk take priority: when the directory lists any entry, the result comes
			// only from those file names and the passed list is ignored.
			if (pluginRoot != null && pluginRoot.listFiles() != null && pluginRoot.listFiles().length > 0) {
				File[] pluignsOnDisk = pluginRoot.listFiles();
				String[] tmp = null;
				for (File plugin : pluignsOnDisk) {
					tmp = getPluginDesc(plugin.getName());
					if (tmp == null) {
						continue;
					}
					// A name without a known code maps to the key "", and a repeated code keeps
					// the last version seen, because put replaces the earlier value.
					jsobj.put(getPluginNum(tmp[0]), tmp[1]);
				}
				return jsobj.toString();
			}
			
			if (plugins != null && plugins.size() > 0) {
				String[] tmp = null;
				for (String name : plugins) {
					tmp = getPluginDesc(name);
					if (tmp == null) {
						continue;
					}
					jsobj.put(getPluginNum(tmp[0]), tmp[1]);
				}
				return jsobj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsobj.toString();
	}

	/**
	 * Compares orignalMD5 exactly and case-sensitively with MD5Util.getFileMD5String of the file;
	 * a read error or a null argument gives false instead of throwing.
	 */
	public static boolean checkPluginMD5(String orignalMD5, File plugin) {
		try {
			String FileMD5 = MD5Util.getFileMD5String(plugin);
			Log.i("FrameworkPlugin", "check md5 = " + plugin.getName());
			if (orignalMD5.equals(FileMD5)) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 返回插件的名字和版本号
	 * 
	 * @param pluginName
	 * @return String[] { 插件名字，插件版本号 }
	 */
	public static String[] getPluginDesc(String pluginName) {
		String[] mPluginDesc = null;
		// 插件名字格式校验
		if (isPluginFile(pluginName)) {

			try {
				// Example: mvnativeplugin_1_2_3.zip loses its extension to become
				// mvnativeplugin_1_2_3, which splits at the first underscore into mvnativeplugin
				// and 1_2_3; the remaining underscores become dots, giving version 1.2.3.
				pluginName = pluginName.substring(0, pluginName.lastIndexOf("."));
				String filerName = pluginName.substring(0, pluginName.indexOf("_"));
				String version = pluginName.substring(pluginName.indexOf("_") + 1).replace("_", ".");

				mPluginDesc = new String[] { filerName, version };
			} catch (Exception e) {
				Log.i("framework", "");
			}
		}
		return mPluginDesc;
	}

	/**
	 * 返回插件名字 如：mvframeworkplugin
	 * 
	 * @param num
	 *            插件编号
	 * @return String 插件名
	 */
	public static String getPluginName(String num) {
		// An unknown or empty code gives an empty string, never null.
		String name = "";
		if (!TextUtils.isEmpty(num)) {
			if (NUM_PLUGIN_FRAMEWORK.equals(num)) {
				name = PLUGIN_FRAMEWORK;
			} else if (NUM_PLUGIN_COMMON.equals(num)) {
				name = PLUGIN_COMMON;
			} else if (NUM_PLUGIN_NATIVE.equals(num)) {
				name = PLUGIN_NATIVE;
			} else if (NUM_PLUGIN_FACEBOOK.equals(num)) {
				name = PLUGIN_FACEBOOK;
			} else if (NUM_PLUGIN_BANNER.equals(num)) {
				name = PLUGIN_BANNER;
			} else if (NUM_PLUGIN_INTERSTITIAL.equals(num)) {
				name = PLUGIN_INTERSTITIAL;
			} else if (NUM_PLUGIN_WALL.equals(num)) {
				name = PLUGIN_WALL;
			}
		}
		return name;
	}

	/**
	 * 返回插件编号
	 * 
	 * @param pluginName
	 *            插件名
	 * @return String 插件编号
	 */
	public static String getPluginNum(String pluginName) {
		// Inverse of getPluginName; an unknown or empty name gives an empty string.
		String num = "";
		if (!TextUtils.isEmpty(pluginName)) {
			if (PLUGIN_FRAMEWORK.equals(pluginName)) {
				num = NUM_PLUGIN_FRAMEWORK;
			} else if (PLUGIN_COMMON.equals(pluginName)) {
				num = NUM_PLUGIN_COMMON;
			} else if (PLUGIN_NATIVE.equals(pluginName)) {
				num = NUM_PLUGIN_NATIVE;
			} else if (PLUGIN_FACEBOOK.equals(pluginName)) {
				num = NUM_PLUGIN_FACEBOOK;
			} else if (PLUGIN_BANNER.equals(pluginName)) {
				num = NUM_PLUGIN_BANNER;
			} else if (PLUGIN_INTERSTITIAL.equals(pluginName)) {
				num = NUM_PLUGIN_INTERSTITIAL;
			} else if (PLUGIN_WALL.equals(pluginName)) {
				num = NUM_PLUGIN_WALL;
			}
		}
		return num;
	}

	/**
	 * Checks only the ending; a null name throws NullPointerException here, outside
	 * getPluginDesc's try block.
	 */
	public static boolean isPluginFile(String pluginName) {
		return pluginName.endsWith("zip");
	}
}

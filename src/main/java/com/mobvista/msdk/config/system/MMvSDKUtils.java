/*
 * Collects app, device and network facts for an SDK request. addExtraParams gathers them into one
 * map by calling the getters here, then adds the app id and key taken from the caller's params.
 * The getters read Build, Settings, TelephonyManager, WifiManager and ConnectivityManager. Several
 * of them return an empty string, "unknown" or null instead of throwing when a service or
 * permission is missing.
 */
package com.mobvista.msdk.config.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MMvSDKUtils {

	private static final String OS = "1";
	/**
	 * Sent unchanged as the useragent entry; it stays empty until some code assigns it, since
	 * nothing here sets it.
	 */
	public static String userAgent = "";

	public static Map<String, Object> addExtraParams(Context context,
			Map<String, String> params) {

		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("platform", OS);
		extra.put("os_version", Build.VERSION.RELEASE);
		extra.put("package_name", getPackageName(context));
		// Either element can be null when the package lookup fails, so the version entries may
		// hold null.
		String[] pvs = getPackageVersion(context);
		extra.put("app_version_name", pvs[0]);
		extra.put("app_version_code", pvs[1]);
		extra.put("orientation", getOrientation(context));
		extra.put("model", Build.MODEL);
		extra.put("android_id",
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		extra.put("imei", getDeviceId(context));
		extra.put("mac", getMacAddress(context));
		extra.put("gaid", "");
		extra.put("mnc", getMNC(context));
		extra.put("mcc", getMCC(context));
		extra.put("network_type", getNetType(context));
		extra.put("language", getLanguage(context));
		extra.put("timezone", getTimeZone());
		extra.put("useragent", userAgent);
		extra.put("sdk_version", "7.2.4");
		// Width comes first, so a 1080-by-1920 display gives "1080x1920".
		extra.put("screen_size", getDisplayW(context) + "x"
				+ getDisplayH(context));

		// params must be non-null; only these two entries are copied and everything else in it is
		// ignored.
		extra.put("app_id", params.get("mobvista_appid"));
		extra.put("app_key", params.get("mobvista_appkey"));

		return extra;
	}

	public static boolean checkPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// Checks the grant against this app's own package name.
		if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
				permission, context.getPackageName())) {
			return true;
		}
		return false;
	}

	public static String getAccess(Context context) {
		String result = "unknown";
		try {
			if ((context == null)
					|| (!checkPermission(context,
							"android.permission.ACCESS_NETWORK_STATE"))) {
				return result;
			}

			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService("connectivity");
			if (manager == null) {
				return result;
			}
			NetworkInfo infoWifi = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info3G = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi wins over mobile: with both connected the result is "wifi", and with neither
			// connected it stays "unknown".
			if (infoWifi.getState() == NetworkInfo.State.CONNECTED) {
				result = "wifi";
			} else if (info3G.getState() == NetworkInfo.State.CONNECTED) {
				result = "2G/3G";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getDeviceId(Context context) {
		String imei = "";
		if (context == null) {
			return imei;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService("phone");
		if (tm == null) {
			return imei;
		}
		try {
			// Without READ_PHONE_STATE the identifier stays empty; any exception from the call
			// also leaves it empty.
			imei = checkPermission(context,
					"android.permission.READ_PHONE_STATE") ? tm.getDeviceId()
					: "";
		} catch (Exception localException) {
		}

		return imei;
	}

	public static int getDisplayH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getMCC(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService("phone");
		String networkOperator = tm.getSimOperator();
		// The SIM operator string is the three-digit MCC followed by the MNC, so "310260" gives
		// MCC "310" here and MNC "260" in getMNC. Strings of three characters or fewer give empty
		// strings.
		if ((!TextUtils.isEmpty(networkOperator))
				&& (networkOperator.length() > 3)) {
			return networkOperator.substring(0, 3);
		}
		return "";
	}

	public static String getMNC(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService("phone");
		String networkOperator = tm.getSimOperator();
		if ((!TextUtils.isEmpty(networkOperator))
				&& (networkOperator.length() > 3)) {
			return networkOperator.substring(3, networkOperator.length());
		}
		return "";
	}

	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService("wifi");

			String m = wifiMan.getConnectionInfo().getMacAddress();
			// Colons are removed and letters lower-cased, so a present address becomes twelve hex
			// digits.
			mac = m == null ? "" : m.replaceAll(":", "").toLowerCase();
		} catch (Exception localException)

		{
		}

		return mac;
	}

	public static String getNetType(Context context) {
		String netType = "";
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService("connectivity");

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				int type = info.getType();

				if (type == ConnectivityManager.TYPE_MOBILE) {
					// Mobile connections become "CMNET" when the extra info equals cmnet ignoring
					// case, and "CMWAP" for any other value. A failure, such as missing extra
					// info, returns the value netType held at that point, here the empty string.
					netType = info.getExtraInfo().toLowerCase()
									.equals("cmnet") ? "CMNET"
									: "CMWAP";
				} else if (type == ConnectivityManager.TYPE_WIFI) {
					netType = "WIFI";
				} else {
					netType = "";
				}
			}
		} catch (Exception localException)

		{
			return netType;
		} 
		return netType;
	}

	public static int getOrientation(Context context) {
		if (context == null) {
			return 1;
		}

		int ori = context.getResources().getConfiguration().orientation;

		// 1 is Configuration.ORIENTATION_PORTRAIT; landscape, square and undefined all map to 2,
		// and a null context counts as portrait.
		return (ori == 1) ? 1 : 2;
	}

	public static String getPackageName(Context context) {
		if (context != null) {
			return context.getPackageName();
		}
		return null;
	}

	public static String[] getPackageVersion(Context context) {

		String[] result = new String[2];
		try {
			if (context != null) {
				PackageInfo info = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);

				result[0] = info.versionName;
				result[1] = String.valueOf(info.versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getRealIp() {
		String localip = null;
		String netip = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			boolean finded = false;
			// break only leaves the inner loop, so the finded flag is what ends the outer loop
			// once a public IPv4 address turns up.
			while ((interfaces.hasMoreElements()) && (!finded)) {

				NetworkInterface netInterface = (NetworkInterface) interfaces
						.nextElement();
				Enumeration<InetAddress> addresses = netInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress ip = (InetAddress) addresses.nextElement();
					// An address without ':' is taken as IPv4. A public one wins at once;
					// otherwise the last site-local, non-loopback IPv4 address seen is returned,
					// or null if there is none.
					if ((!ip.isSiteLocalAddress())
							&& (!ip.isLoopbackAddress())
							&& (ip.getHostAddress().indexOf(":") == -1)) {
						netip = ip.getHostAddress();
						finded = true;
						break;
					}
					if ((ip.isSiteLocalAddress()) && (!ip.isLoopbackAddress())
							&& (ip.getHostAddress().indexOf(":") == -1)) {
						localip = ip.getHostAddress();
					}
				}

			}

			if ((netip != null) && (!"".equals(netip))) {
				return netip;
			}
			return localip;
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getTimeZone() {
		// Short standard-time name in English, ignoring daylight saving and the device language.
		return TimeZone.getDefault().getDisplayName(false, 0, Locale.ENGLISH);
	}
}

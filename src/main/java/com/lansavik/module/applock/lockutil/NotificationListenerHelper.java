/*
 * Checks whether a notification listener from this package is enabled in secure settings, and
 * sends the user to the system listener settings together with a tips screen.
 * canOpenNotificationSettings gates that jump by API level and by whether any activity resolves
 * the settings action.
 */
package com.lansavik.module.applock.lockutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.ui.activity.TipsHelpActivity;

public class NotificationListenerHelper {


	public static boolean isNotificationListenerEnabled(Context context) {
		String pkgName = context.getPackageName();
		boolean isEnabled = false;
		String flat = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			// The setting is a colon-separated list of flattened component names. Entries that
			// fail to unflatten are skipped, and a match on package name alone is enough.
			String[] names = flat.split(":");

			for (int i = 0; i < names.length; ++i) {
				ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
					isEnabled = true;
					break;
				}
			}
		}
		return isEnabled;
	}

	public static void openNotificationListenerSettings(Context context) {
		Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
        TipsHelpActivity.start(context, new int[]{R.drawable.tip_for_notification});
	}

	public static boolean canOpenNotificationSettings(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return SystemHelper.isIntentResolvable(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
		}
		return false;
	}

}

/*
 * Detects whether this app's accessibility service is turned on, by matching its component string
 * against the system's secure settings, and opens the system accessibility screen together with a
 * guide page. isAccessibilityServiceEnabled builds the component string once and then delegates
 * the check to checkServiceEnabled.
 */
package com.lansavik.module.applock.lockutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.ui.activity.TipsHelpActivity;

import java.util.List;

public class AccessibilityHelper {

    /**
     * Built lazily from the package name passed on the first call and never rebuilt afterwards, so
     * every later check compares against that first value.
     */
    static String serviceComponent = null;

    public static void initServiceName(String packageName) {
        if (serviceComponent == null) {
            serviceComponent = packageName + "/com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService";
        }
    }

    /**
     * 查看辅助服务是否已开启
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        initServiceName(context.getPackageName());
        return checkServiceEnabled(context, serviceComponent);
    }

    /**
     * Returns true only when accessibility is switched on globally and the given "package/class"
     * string appears in the enabled-services list. Any failure while reading the settings is
     * logged and yields false.
     */
    public static boolean checkServiceEnabled(Context context, String service) {
        boolean result = false;
        try {
            TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');
            // Settings.Secure.getInt throws SettingNotFoundException when the key is missing; the
            // catch below turns that into false.
            int accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            if (accessibilityEnabled == 1) {
                String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (!TextUtils.isEmpty(settingValue)) {
                    stringColonSplitter.setString(settingValue);
                    // The setting is a colon-separated list such as "a/A:b/B", so each token is
                    // one flattened component name.
                    while (stringColonSplitter.hasNext()) {
                        String componentName = stringColonSplitter.next();
                        if (componentName.equalsIgnoreCase(service)) {
                            result = true;
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().info(e.getMessage());
        }
        return result;
    }

    /**
     * 跳到系统辅助服务开启Activity
     */
    public static void openAccessibilitySettings(final Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK lets this start from a non-Activity context, such as a service or the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the main thread. The guide activity is launched 50 ms
            // after the settings screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TipsHelpActivity.start(context,
                            new int[]{R.drawable.bg_guide_service});

                }
            }, 50);
        } catch (Exception e) {
            Logger.getInstance().info(e.getMessage());
        }
    }

    /**
     * True when at least one activity on the device handles the accessibility settings action, so
     * callers can check before calling openAccessibilitySettings.
     */
    public static boolean hasAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                intent, 0);
        return list.size() > 0;
    }

}

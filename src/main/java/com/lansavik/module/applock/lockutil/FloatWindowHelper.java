package com.lansavik.module.applock.lockutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lansavik.module.applock.R;
import com.lansavik.module.lockcommon.util.AccessChecker;

/**
 * The "draw over other apps" permission the lock overlay needs: whether to remind the user, and
 * the screen where it is granted (the system one, or the MIUI/EMUI one).
 */
public class FloatWindowHelper {

    /** The permission is missing and this device has a screen to grant it. */
    public static boolean isEnabled(Context context) {
        return !AppOpsChecker.isAppOpAllowed(context)
                && SystemHelper.isIntentResolvable(context, getAlertPermissionIntent(context));
    }

    public static void onNotificationClick(Context context) {
        Intent intent = getAlertPermissionIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no screen for it on this device
        }
    }

    public static Intent getAlertPermissionIntent(Context context) {
        Intent intent;
        if (isMiuiDevice(context)) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (isHuaweiDevice(context)) {
            intent = new Intent();
            intent.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        return intent;
    }

    public static int getTipIconRes() {
        return R.drawable.lock__ic_popup_warning;
    }

    public static int getMiuiTipIcon() {
        return R.drawable.lock__ic_popup_access;
    }

    public static boolean isMiuiDevice(Context context) {
        return AccessChecker.isMiui();
    }

    public static boolean isHuaweiDevice(Context context) {
        return AccessChecker.isHuawei();
    }

    public static void openMiuiSetting(Context context) {
        onNotificationClick(context);
    }

    public static void openHuaweiSetting(Context context) {
        onNotificationClick(context);
    }

    /** Flyme shows its own permission screen: nothing to prepare but the package extra. */
    public static void prepareFlyme(Activity activity) {
        activity.getIntent().putExtra("packageName", activity.getPackageName());
    }
}

/*
 * Static helpers for platform queries: collapsing the status bar by reflection, reading this app's
 * version code, checking the locale, usage-access availability and intent resolution, comparing
 * days, and resolving a content Uri to a file path. The helpers share no state, and several catch
 * failures and return a default.
 */
package com.lansavik.module.applock.lockutil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SystemHelper {
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            Method collapse;
            // The panel method is looked up by name and differs by API level. A missing service or
            // method throws and is caught, so nothing collapses.
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBar.getClass().getMethod("collapse", new Class[0]);
            } else {
                collapse = statusBar.getClass().getMethod("collapsePanels", new Class[0]);
            }

            collapse.invoke(statusBar, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getVersionCode(Context context) {
        // 2 is returned if the lookup fails, which makes AppLockManager.isLockConfigured skip its
        // help-question check.
        int versionCode = 2;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean isChineseLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    public static boolean needsUsageAccess(Context context) {
        boolean hasAccessibility = AccessibilityHelper.isAccessibilityServiceEnabled(context);
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        } else {
            // On 21 and above, returns true only when no activity handles the usage-access
            // settings action and the accessibility service is off. Accessibility is queried even
            // when the SDK check returns false first.
            boolean needsUsageSettings = !isIntentResolvable(context, new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
            return needsUsageSettings && !hasAccessibility;
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, 0);
        return activityList != null && activityList.size() > 0;
    }

    @TargetApi(22)
    public static boolean isUsageStatsEmpty(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        } else if (!isIntentResolvable(context, new Intent("android.settings.USAGE_ACCESS_SETTINGS"))) {
            return false;
        } else {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            // Field 1 is Calendar.YEAR, so the window covers the last year up to now.
            calendar.add(1, -1);
            long beginTime = calendar.getTimeInMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(3, beginTime, endTime);
            // Only null or the shared Collections.EMPTY_LIST instance count as empty; an empty
            // list that is another instance returns false.
            return stats == null || stats == Collections.EMPTY_LIST;
        }
    }

    public static boolean isNotToday(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int dayOfYear = c.get(6);
        int year = c.get(1);
        c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int currentDayOfYear = c.get(6);
        int currentYear = c.get(1);
        // Field 6 is DAY_OF_YEAR and field 1 is YEAR. Example: a timestamp from an earlier day
        // this year gives true, and one from today gives false.
        return currentYear > year || currentDayOfYear > dayOfYear;
    }

    public static String getFilePathFromUri(Activity activity, Uri uri) {
        String path = null;

        try {
            // Reads the _data column of the first row. A null cursor, no rows or any exception
            // leaves path null, which becomes an empty string.
            Cursor cursor = activity.managedQuery(uri, new String[]{"_data"}, (String) null, (String[]) null, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == path) {
            path = "";
        }

        return path;
    }
}

/*
 * Works out which app package is in the foreground. Below Lollipop it reads the top running task.
 * From Lollipop on it picks the most recently used package from the last ten seconds of usage
 * stats, filtered by AppLabelResolver. When that gives nothing and AppLockManager reports
 * verified, it takes the manager's pending value instead. The constructor decides once, at
 * creation, whether the usage-stats path is used.
 */
package com.lansavik.module.applock.lockutil;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.lansavik.module.lockcommon.util.AppLabelResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ForegroundWatcher {

    private Context context;
    private List<String> homePackages;
    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    private AppLabelResolver appFilter;
    private boolean hasUsageAccess = false;

    public ForegroundWatcher(Context context) {
        this.context = context;
        homePackages = getHomePackages(this.context);
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        appFilter = new AppLabelResolver(this.context);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Set from whether the usage-access settings screen can be resolved, not from whether
        // access has been granted. When false on Lollipop and later, only the AppLockManager
        // fallback can supply a package.
        hasUsageAccess = SystemHelper.isIntentResolvable(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * 获得前置应用
     */
    public String getForegroundPackage() {
        String foregroundPackage = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            foregroundPackage = getForegroundPackageFromTasks();
        } else if(hasUsageAccess){
            foregroundPackage = getForegroundPackageFromUsageStats();
        }
        // Pre-Lollipop results are never null because the tasks path returns "" instead, so the
        // fallback only applies on Lollipop and later.
        if(foregroundPackage == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppLockManager.getInstance().isVerified()) {
            // Used when neither tasks nor usage stats give a package and the lock manager reports verified.
            foregroundPackage = AppLockManager.getInstance().consumePendingValue();
        }
        return foregroundPackage;
    }

    public static List<String> getHomePackages(Context context) {
        List<String> homePackages = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the list to home activities that accept the default category,
        // so a device with several launchers contributes each of them.
        for(ResolveInfo resolveInfo:pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
            homePackages.add(resolveInfo.activityInfo.packageName);
        return homePackages;
    }

    private String getForegroundPackageFromTasks(){
        String foregroundPackage = null;
        // Asks for one task only, the top one, whose top activity's package is taken as the
        // foreground app.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if(null!=tasks && tasks.size()>0){
            ActivityManager.RunningTaskInfo task = tasks.get(0);
            ComponentName component = task.topActivity;
            if(component!=null){
                foregroundPackage = component.getPackageName();
            }
        }
        return null==foregroundPackage?"":foregroundPackage;
    }

    @TargetApi(21)
    private String getForegroundPackageFromUsageStats(){
        long time = System.currentTimeMillis();
        // Only stats touched within the last 10 seconds are considered, so an app left in the
        // foreground longer than that with no new usage record yields null.
        List<UsageStats> events = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time-10000, time);
        if(null!=events){
            SortedMap<Long, UsageStats> sortedMap = new TreeMap<Long, UsageStats>();
            for(UsageStats stat: events) {
                if(!appFilter.isWatchedPackage(stat.getPackageName())){
                    continue;
                }
                // Keyed by last-used time, so the last key is the most recent package; two entries
                // with the same time keep only the later one in the list.
                sortedMap.put(stat.getLastTimeUsed(), stat);
            }
            if(!sortedMap.isEmpty()) {
                return sortedMap.get(sortedMap.lastKey()).getPackageName();
            }
        }
        return null;
    }

}

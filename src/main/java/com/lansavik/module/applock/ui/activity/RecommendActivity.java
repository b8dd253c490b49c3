/*
 * Offers up to nine launcher apps to lock. A LoadRecommendTask lists launcher packages and ranks
 * them with pickRecommendedApps while the loading view spins, and showApps then puts them in a
 * three-column grid. Tapping items enables or disables the lock button according to the adapter's
 * selection. The lock button adds each selected package to AppLockDatabase before closing. Skip
 * also closes, and both buttons send an analytics event.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.RecommendAppAdapter;
import com.lansavik.module.applock.text.TextWidthCache;
import com.lansavik.module.applock.lockutil.ForegroundWatcher;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.wallpaper.OnItemClickListener;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class RecommendActivity extends MajorActivity {

    private SimpleViewWithLoadingState loadingView;
    RecyclerView recyclerView;
    RecommendAppAdapter adapter;

    protected boolean usesTitleBar() {
        return false;
    }

    /**
     * Ranks packages by the width TextWidthCache gives for each name, widest first, and returns at
     * most nine. A first pass keeps only installed, non-system packages that are neither this app
     * nor a home launcher. If that yields fewer than nine, a second pass tops up from the same
     * ranking, skipping only packages already chosen and home packages. With six qualifying apps,
     * three more come from the top of the remaining list, system apps included.
     */
    private static List<String> pickRecommendedApps(List<String> apps, Context ctx) {
        // Keyed by package name, so a package with several launcher activities appears once.
        Map<String, Float> apps2 = new TreeMap<String, Float>();
        List<String> top9 = new ArrayList<String>(9);

        for (String app : apps) {
            apps2.put(app, TextWidthCache.getInstance().getWidth(app));
        }

        ArrayList<Map.Entry<String, Float>> list = new ArrayList<Map.Entry<String, Float>>(apps2.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> lhs, Map.Entry<String, Float> rhs) {
                // Sorts by descending width. Collections.sort is stable, so equal widths keep the
                // TreeMap's alphabetical order.
                return rhs.getValue().compareTo(lhs.getValue());
            }
        });

        List<String> excludes = ForegroundWatcher.getHomePackages(ctx);
        for (Map.Entry<String, Float> entry : list) {
            Logger.getInstance().error(entry.getKey() + ":" + entry.getValue());

            if (entry.getKey().equals(ctx.getPackageName())) {
                continue;
            }

            try {
                final PackageInfo info = ctx.getPackageManager().getPackageInfo(entry.getKey(), 0);
                // Preinstalled system apps are passed over in the first pass.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                }
                if (!excludes.contains(entry.getKey())) {
                    top9.add(entry.getKey());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can no longer be found is skipped.
                e.printStackTrace();
            }
            // Checked after every entry, so the loop stops as soon as nine are chosen.
            if (top9.size() >= 9) {
                break;
            }
        }

        if (top9.size() < 9) {
            for (Map.Entry<String, Float> entry : list) {
                // This pass does not recheck the system flag, this app's own package, or whether
                // the package is installed.
                if (!top9.contains(entry.getKey()) && !excludes.contains(entry.getKey())) {
                    top9.add(entry.getKey());
                }
                if (top9.size() >= 9) {
                    break;
                }
            }
        }
        return top9;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupViews() {
        setContentView(R.layout.layout_recommend);
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Three columns, so nine apps fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is still null while loading or when nothing was found, and the button
                // then just closes the screen.
                if (adapter != null) {
                    for (String s : adapter.selected) {
                        AppLockDatabase.addApp(RecommendActivity.this, s);
                    }
                }
                ProxyHolder.getInstance(AnalyticsEvents.class).recommendLock();
                finish();
            }
        });

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ProxyHolder.getInstance(AnalyticsEvents.class).recommendSkip();
            }
        });
        // Started last, once loadingView exists, since the task's onStart uses it.
        new LoadRecommendTask().execute();
    }

    @Override
    protected void onInitView() {
        setupViews();
    }

    private void showApps(List<String> pkgs) {
        if (pkgs.isEmpty()) {
            loadingView.showEmpty();
        } else {
            // The adapter is built once, so a later call with apps leaves the existing list
            // unchanged.
            if (adapter == null) {
                adapter = new RecommendAppAdapter(this, pkgs);
                recyclerView.setAdapter(adapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int positon, RecyclerView.ViewHolder holder) {
                        // The button is enabled only while at least one app is selected.
                        if (adapter.selected == null || adapter.selected.size() == 0) {
                            findViewById(R.id.btn_lock).setEnabled(false);
                            findViewById(R.id.btn_lock).setClickable(false);
                        } else {
                            findViewById(R.id.btn_lock).setEnabled(true);
                            findViewById(R.id.btn_lock).setClickable(true);
                        }
                    }
                });
            }

        }
    }

    /**
     * Loads the recommendation list. compute queries the launcher apps and ranks them, and the
     * result hides the loading view and fills the grid.
     */
    private class LoadRecommendTask extends ComputeTask<List<String>> {

        @Override
        protected void onResult(List<String> result, Exception error) {
            onAppsLoaded(result, error);
        }

        @Override
        protected void onStart() {
            super.onStart();
            loadingView.startLoading();
        }

        protected void onAppsLoaded(List<String> result, Exception error) {
            // Base handling runs first, then the loading view stops before the list is shown.
            super.onResult(result, error);
            loadingView.stopLoading();
            showApps(result);
        }

        @Override
        protected List<String> compute() {
            return queryLauncherApps();
        }

        protected List<String> queryLauncherApps() {
            List<String> apps = new ArrayList<String>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> info = getPackageManager().queryIntentActivities(mainIntent, 0);
            for (ResolveInfo resolve : info) {
                // Adds one entry per launcher activity, so a package can appear more than once
                // here.
                apps.add(resolve.activityInfo.packageName);
            }
            Logger.getInstance().debug("myth" + apps.size());
            return pickRecommendedApps(apps, RecommendActivity.this);
        }
    }
}

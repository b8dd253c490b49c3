package com.velbenix.recommend.reapp;

import android.content.Context;

import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.helper.PackageUtils;
import com.lornerex.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that drops AppItems failing the package check and maps the rest to R; the list
 * (or the exception) arrives in onResult on the main thread.
 */
public abstract class BaseSearchTask<R> extends ComputeTask<List<R>> {

    private Context context;
    private List<AppInfo> items;
    private int limit;

    @Override
    protected List<R> compute() {
        return loadItems();
    }

    public BaseSearchTask(Context context, List<AppInfo> rawData) {
        items = rawData;
        if (context != null) {
            // Only the application context is kept, so the task does not hold an activity while
            // running.
            this.context = context.getApplicationContext();
        }
    }

    protected List<R> loadItems() {
        // A null result, not an empty list, means there was no context or no input.
        if (context == null || items == null || items.isEmpty()) {
            return null;
        }

        List<R> selected = new ArrayList<R>(16);
        int idx = -1;
        int count = 0;
        for (AppInfo item : this.items) {
            idx++;
            // limit is never assigned here, so it stays 0 and the loop has no cap.
            if (limit > 0) {
                if (count == limit) {
                    break;
                }
            }
            // Cancellation is checked for each item, and a cancelled run returns null rather than
            // a partial list.
            if (isCancelled()) {
                return null;
            }
            // items for which skipItem returns true bypass the package filter
            if (!skipItem(item, idx) && isFiltered(item)) {
                continue;
            }

            selected.add(mapItem(item));
            count++;
        }

        return selected;
    }

    protected boolean isFiltered(AppInfo item) {
        // An item is filtered out when checkVersion returns anything but 0 for its package.
        return PackageUtils.checkVersion(context, item.getPackageName(), 1, false) != 0;
    }

    protected boolean skipItem(AppInfo item, int position) {
        return false;
    }

    protected abstract R mapItem(AppInfo item);

}

package com.lansavik.general.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Activities that registered themselves and have not unregistered yet. */
public class ActivityTracker {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void register(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public static synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}

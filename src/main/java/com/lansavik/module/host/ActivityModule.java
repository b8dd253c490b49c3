/*
 * Contract for a module tied to an Activity: it names and describes itself, loads item and group
 * maps from string keys to string lists, and is attached to, refreshed with and detached from an
 * Activity.
 */
package com.lansavik.module.host;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ReadyModule;

import java.util.ArrayList;
import java.util.HashMap;

public interface ActivityModule extends ModuleInitializer, ReadyModule {
    String getName();
    String getDescription();
    HashMap<String, ArrayList<String>> loadItems(@NonNull Context ctx);
    HashMap<String, ArrayList<String>> loadGroups(@NonNull Context ctx);
    void attachActivity(@NonNull Activity activity);
    void refreshActivity(@NonNull Activity activity);
    void detachActivity(@NonNull Activity activity);
}

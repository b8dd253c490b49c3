/*
 * Declares a module contract for running a service: reporting whether it runs, starting or binding
 * it, building intents for a named panel, registering a ViewHost, and reading names and a package
 * name from a Context.
 */
package com.lansavik.module.applock.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ReadyModule;

import java.util.List;

public interface ServiceModule extends ModuleInitializer, ReadyModule {
    boolean isRunning();
    void startService(@NonNull Context context, Intent intent);
    Intent createIntent(Context context, String panel);
    void setListener(ViewHost listener);
    void bindService(ComponentName comp);
    List<String> getNames(@NonNull Context context);
    String getPackageName(@NonNull Context context);
}

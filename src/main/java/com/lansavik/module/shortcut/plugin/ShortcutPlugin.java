/*
 * Adapts ShortcutHelper to the host's IntentModule interface. initModule must run first to create
 * the helper; after that, launch, onResult and getRequestCode each forward to a single helper
 * call.
 */
package com.lansavik.module.shortcut.plugin;

import android.content.Context;
import android.content.Intent;

import com.lansavik.module.host.IntentModule;
import com.lansavik.module.shortcut.launcher.ShortcutHelper;

public class ShortcutPlugin implements IntentModule {
    private ShortcutHelper loader;
    private Context context;

    /**
     * Always reports success. Any other method called before this one would dereference a null
     * loader.
     */
    @Override
    public boolean initModule(Context context) {
        this.context = context;
        this.loader = new ShortcutHelper(this.context);
        return true;
    }

    @Override
    public void launch(String actionName, int requestCode, boolean isLast, Intent intent) {
        loader.installShortcut(actionName,requestCode, isLast, intent);
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        loader.uninstallShortcuts(requestCode, data);
    }

    @Override
    public int getRequestCode(int appwidgetId) {
        // The request code returned is the helper's shortcut count for the given widget id.
        return loader.countShortcuts(appwidgetId);
    }
}

package com.lansavik.module.shortcut.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.Collections;

/**
 * Creates, removes and counts the app's launcher shortcuts: pinned shortcuts from Android 8 on,
 * the launcher's INSTALL_SHORTCUT / UNINSTALL_SHORTCUT broadcasts before.
 */
public class ShortcutHelper {

    private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private final Context context;

    public ShortcutHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void installShortcut(String name, int iconRes, boolean duplicate, Intent target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(context, name)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setIntent(withAction(target))
                        .build();
                manager.enableShortcuts(Collections.singletonList(name));
                manager.requestPinShortcut(info, null);
            }
            return;
        }
        Intent install = new Intent(ACTION_INSTALL);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        install.putExtra("duplicate", duplicate);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(install);
    }

    public void uninstallShortcuts(int titleRes, Intent target) {
        String name = context.getString(titleRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.disableShortcuts(Collections.singletonList(name));
            }
            return;
        }
        Intent uninstall = new Intent(ACTION_UNINSTALL);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(uninstall);
    }

    /** The number of the app's pinned shortcuts labelled with titleRes; 0 where it can't be known. */
    public int countShortcuts(int titleRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return 0;
        }
        String name = context.getString(titleRes);
        int count = 0;
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (info.isEnabled() && name.contentEquals(info.getShortLabel())) {
                count++;
            }
        }
        return count;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Intent withAction(Intent target) {
        // A pinned shortcut's intent must carry an action.
        return target.getAction() == null ? new Intent(target).setAction(Intent.ACTION_VIEW) : target;
    }
}

package com.lansavik.module.lockcommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels and icons of installed apps (cached), and which packages the lock watcher looks at.
 */
public class AppLabelResolver {

    private static final Map<String, String> LABELS = new HashMap<String, String>();

    private final Context context;
    private final PackageManager pm;
    private final String inputMethod;

    public AppLabelResolver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pm = this.context.getPackageManager();
        String ime = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        inputMethod = TextUtils.isEmpty(ime) ? "" : ime.split("/")[0];
    }

    public String getLabel(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }
        synchronized (LABELS) {
            String label = LABELS.get(pkg);
            if (label != null) {
                return label;
            }
        }
        String label = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence cs = info.loadLabel(pm);
            label = cs == null ? "" : cs.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        synchronized (LABELS) {
            LABELS.put(pkg, label);
        }
        return label;
    }

    public String getAppLabel(String pkg) {
        return getLabel(pkg);
    }

    public String loadLabel(String pkg) {
        return getLabel(pkg);
    }

    public Drawable getIcon(String pkg) {
        try {
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Drawable loadIcon(String pkg) {
        return getIcon(pkg);
    }

    /**
     * Every package but the system UI, the framework and the keyboard: launchers and this app
     * count, as leaving a locked app is seen through them.
     */
    public boolean isWatchedPackage(String pkg) {
        return !TextUtils.isEmpty(pkg) && !"android".equals(pkg) && !"com.android.systemui".equals(pkg)
                && !pkg.equals(inputMethod);
    }
}

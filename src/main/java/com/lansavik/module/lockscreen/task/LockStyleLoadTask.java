package com.lansavik.module.lockscreen.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.service.LockStyleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a lock screen theme into the files dir: its elements file (config/) and pictures
 * (picture/). Forced, or without a style package, it comes from the app's own assets
 * (lockscreen/&lt;style&gt;); else from the style package's assets (lockscreen/).
 */
public class LockStyleLoadTask extends BackgroundTask<Object, Void, Boolean> {
    public static final String ASSET_ROOT = "lockscreen";
    private final Context context;
    private final String stylePackage;
    private boolean forced;

    public LockStyleLoadTask(Context context, String stylePackage) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.stylePackage = stylePackage;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    @Override
    protected Boolean doInBackground2(Object... params) {
        AssetManager assets = context.getAssets();
        String root = ASSET_ROOT + "/" + (forced && !TextUtils.isEmpty(stylePackage) ? stylePackage : "default");
        if (!forced && !TextUtils.isEmpty(stylePackage)) {
            try {
                assets = context.createPackageContext(stylePackage, 0).getAssets();
                root = ASSET_ROOT;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getInstance().error("lock style package missing: " + stylePackage);
            }
        }
        LockStyleHelper helper = LockStyleHelper.create(context);
        try {
            File elements = helper.getElementsFile();
            elements.delete();
            copy(assets, root, helper.getThemeDir());
            return elements.exists();
        } catch (IOException e) {
            Logger.getInstance().error(e);
            return false;
        }
    }

    /** Copies the asset folder root (and its sub-folders) into dir. */
    static void copy(AssetManager assets, String root, File dir) throws IOException {
        String[] names = assets.list(root);
        dir.mkdirs();
        if (names == null) {
            return;
        }
        for (String name : names) {
            String path = root + "/" + name;
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                copy(assets, path, new File(dir, name));
            } else {
                copyFile(assets, path, new File(dir, name));
            }
        }
    }

    private static void copyFile(AssetManager assets, String path, File target) throws IOException {
        // list() may name nested files ("config/screen_elements.xml"), whose folder is not made yet.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}

/*
 * Passes package added, removed and changed broadcasts to a PackageChangeListener together with
 * the package name. Its filter depends on filterFlags, so it holds back BaseReceiver's setup until
 * the flags are assigned.
 */
package com.lansavik.shua.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用包安装，卸载，可用变化接收器
 */
public class PackageChangeReceiver extends BaseReceiver {

    public interface PackageChangeListener {
        void onPackageEvent(String pkg, Intent event);
    }

    private PackageChangeListener packageListener;
    private int filterFlags = 7;

    public PackageChangeReceiver(Context context) {
        this(context, 7);
    }

    /**
     * While super(context) runs the field is still 0 because its initializer has not run yet.
     */
    public PackageChangeReceiver(Context context, int flags) {
        super(context);
        filterFlags = flags;
        // 过滤标志设置后再进行初始化
        super.setup();
    }

    // 父类构造时不初始化，此时过滤标志尚未设置
    @Override
    protected void setup() {
    }

    public void setListener(PackageChangeListener listener) {
        packageListener = listener;
    }

    @Override
    protected IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        // Bit 1 adds ADDED and INSTALL, bit 2 adds REMOVED and bit 4 adds CHANGED; for example,
        // flags 3 gives the first three actions and 7 gives all four.
        if ((filterFlags & 1) != 0) {
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        }
        if ((filterFlags & 2) != 0) {
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        }
        if ((filterFlags & 4) != 0) {
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Package broadcasts carry a package: URI, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("package");

        return filter;
    }

    private void dispatch(String pkg, Intent intent) {
        if (packageListener != null) {
            packageListener.onPackageEvent(pkg, intent);
        }
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        // The scheme-specific part is the package name, e.g. package:com.example.app yields
        // com.example.app.
        dispatch(intent.getData().getSchemeSpecificPart(), intent);
    }
}

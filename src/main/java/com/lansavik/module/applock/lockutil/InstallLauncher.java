/*
 * Opens an app's store page from its package name, either falling back to the web store page in a
 * browser or showing a toast when no store app handles the market link.
 */
package com.lansavik.module.applock.lockutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansavik.baseui.app.WebActivity;
import com.lansavik.majorui.ToastHelper;

public class InstallLauncher {

    /**
     * 调起应用市场下载应用
     */
    public static void openMarket(Context context, String packageName) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (Exception e) {
            WebActivity.openInBrowser(context, String.format(
                    "http://play.google.com/store/apps/details?id=%s", packageName));
        }
    }

    public static void openMarketNewTask(Context context, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK makes this usable from a non-Activity context such as a service or receiver.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            localIntent.setData(marketUri);
            context.startActivity(localIntent);
        }catch (RuntimeException e){
            e.printStackTrace();
            // Only RuntimeExceptions are caught, which covers ActivityNotFoundException; the user
            // sees a toast saying no app market is installed.
            ToastHelper.showToast(context, "您的手机未安装应用市场");
        }
    }
}

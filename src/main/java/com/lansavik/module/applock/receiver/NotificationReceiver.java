package com.lansavik.module.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansavik.module.applock.lockutil.FloatWindowHelper;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lansavik.action.PC_NOTIFICATION".equals(intent.getAction())) {
            Intent appIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            appIntent.setClassName(context, "com.lansavik.onelocker.ui.activity.SplashActivity");
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        }

        if ("com.lansavik.action.FLOAT_WINDOW_NOTIFICATION".equals(intent.getAction())) {
            ProxyHolder.getInstance(AnalyticsEvents.class).onFloatNotificationClick();//统计事件
            FloatWindowHelper.onNotificationClick(context);
        }
    }
}

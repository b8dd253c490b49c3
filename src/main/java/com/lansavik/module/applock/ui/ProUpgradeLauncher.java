package com.lansavik.module.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lansavik.module.applock.adv.AdvIntroduceActivity;
import com.lansavik.module.applock.ui.activity.DisguiseModeActivity;
import com.lansavik.module.applock.ui.activity.HideModeActivity;
import com.lansavik.module.applock.ui.activity.IntruderRecordActivity;

/**
 * Opens the VIP screens: the upgrade offer and the advanced features it unlocks.
 */
public class ProUpgradeLauncher {

    public static void launch(Context context) {
        start(context, AdvIntroduceActivity.class);
    }

    public static void openUpgrade(Context context) {
        launch(context);
    }

    public static void openFakeLock(Context context) {
        start(context, DisguiseModeActivity.class);
    }

    public static void openIntruder(Context context) {
        start(context, IntruderRecordActivity.class);
    }

    public static void openPrivacyMode(Context context) {
        start(context, HideModeActivity.class);
    }

    private static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Callers pass getBaseContext() as well as activities; outside an activity a new task is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

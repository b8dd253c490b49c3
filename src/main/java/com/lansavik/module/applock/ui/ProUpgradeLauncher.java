package com.lansavik.module.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the VIP screens: the upgrade offer and the advanced features it unlocks. The screens are
 * named, not imported: some of them call back into this class.
 */
public class ProUpgradeLauncher {

    public static void launch(Context context) {
        start(context, "com.lansavik.module.applock.adv.AdvIntroduceActivity");
    }

    public static void openUpgrade(Context context) {
        launch(context);
    }

    public static void openFakeLock(Context context) {
        start(context, "com.lansavik.module.applock.ui.activity.DisguiseModeActivity");
    }

    public static void openIntruder(Context context) {
        start(context, "com.lansavik.module.applock.ui.activity.IntruderRecordActivity");
    }

    public static void openPrivacyMode(Context context) {
        start(context, "com.lansavik.module.applock.ui.activity.HideModeActivity");
    }

    private static void start(Context context, String screen) {
        Intent intent = new Intent().setClassName(context, screen);
        // Callers pass getBaseContext() as well as activities; outside an activity a new task is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

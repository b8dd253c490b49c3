/*
 * Calls NotificationHelper.showPcNotification and finishes right away, so the activity shows no
 * screen of its own.
 */
package com.lansavik.onelocker.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansavik.module.applock.notification.NotificationHelper;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.showPcNotification(this);
        finish();
    }
}

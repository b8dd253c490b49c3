/*
 * Callbacks that CommonAccessibilityService forwards to each registered listener: one per service
 * lifecycle step, plus each accessibility event together with the application context.
 */
package com.lansavik.module.lockcommon.accessibility;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

public interface AccessibilityListener {

    void onEvent(AccessibilityEvent event, Context context);

    void onServiceConnected();

    void onInterrupt();

    boolean onUnbind(Intent intent);
    
    void onCreate();

    void onDestroy();
}

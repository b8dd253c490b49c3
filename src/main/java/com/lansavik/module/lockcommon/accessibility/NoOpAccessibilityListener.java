/*
 * Listener whose callbacks all do nothing and whose onUnbind returns false, so a subclass
 * overrides only the callbacks it needs.
 */
package com.lansavik.module.lockcommon.accessibility;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

public class NoOpAccessibilityListener implements AccessibilityListener {
    
    @Override
    public void onEvent(AccessibilityEvent event, Context context) {}

    @Override
    public void onServiceConnected() {}

    @Override
    public void onInterrupt() {}

    @Override
    public boolean onUnbind(Intent intent) {
        // CommonAccessibilityService ignores this value.
        return false;
    }
    
    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {}
}

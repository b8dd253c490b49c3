/*
 * Fans an Android accessibility service's events and lifecycle callbacks out to listeners held in
 * one static list shared by every instance of the service. Listeners are registered through
 * addListener. Each callback walks the list in registration order while holding the shared lock,
 * so registration and dispatch never overlap.
 */
package com.lansavik.module.lockcommon.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class CommonAccessibilityService extends AccessibilityService {
    
    /**
     * Static, so listeners added before the system creates the service still receive its
     * callbacks; nothing here removes an entry.
     */
    private static List<AccessibilityListener> listeners;
    /**
     * Monitor that guards listeners, both in addListener and in every dispatch loop.
     */
    private static Integer lock;

    static {
        listeners = new ArrayList<AccessibilityListener>();
        lock = new Integer(0);
    }
    
    public static void addListener(AccessibilityListener listener) {
        synchronized (lock) {
            // Null listeners are dropped, so the dispatch loops need no null check.
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        synchronized (lock) {
            
            // A listener that calls addListener from inside a callback re-enters the lock on the
            // same thread. That changes the list mid-iteration, which the ArrayList iterator
            // rejects with ConcurrentModificationException.
            for (AccessibilityListener listener : listeners) {
                listener.onEvent(event, getApplicationContext());
            }
        }
        
    }

    @Override
    protected void onServiceConnected() {
        
        synchronized (lock) {
            
            for (AccessibilityListener listener : listeners) {
                listener.onServiceConnected();
            }
        }
    }

    @Override
    public void onInterrupt() {
        synchronized (lock) {
            
            for (AccessibilityListener listener : listeners) {
                listener.onInterrupt();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (lock) {
            
            for (AccessibilityListener listener : listeners) {
                // Each listener's boolean result is discarded; the service's own answer comes only
                // from super.onUnbind.
                listener.onUnbind(intent);
            }
        }

        return super.onUnbind(intent);
    }
    
    @Override
    public void onCreate() {
        // Super runs before the listeners are notified, in both onCreate and onDestroy.
        super.onCreate();
        
        synchronized (lock) {
            
            for (AccessibilityListener listener : listeners) {
                listener.onCreate();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        synchronized (lock) {
            
            for (AccessibilityListener listener : listeners) {
                listener.onDestroy();
            }
        }
    }
}

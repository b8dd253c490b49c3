/*
 * Fans Android activity lifecycle events out to any number of registered listeners through one
 * shared, static dispatcher. Callers register listeners with registerListener and fetch the
 * dispatcher with getDispatcher, which gives null until at least one listener is in the list, so a
 * caller can skip forwarding events when nobody listens. One static read-write lock guards the
 * list: registering takes the write lock, while each event callback holds the read lock and calls
 * listeners in registration order.
 */
package com.lansavik.majorui;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ActivityLifecycleHub {

    /**
     * Set to true by every registerListener call; nothing in this class reads it.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private static final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();

    /**
     * Holds the write lock for the add, so no event dispatch reads the list while it changes.
     */
    public static void registerListener(ActivityLifecycleListener listener) {
        lock.writeLock().lock();
        try {
            dispatcher.addListener(listener);
            initialized.set(true);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The read lock lets this run alongside dispatches but not during a registration; it returns
     * the dispatcher itself, not a copy of the list.
     */
    public static ActivityLifecycleListener getDispatcher() {
        lock.readLock().lock();
        try {
            return dispatcher.getDispatcherIfNotEmpty();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Callback set for activity lifecycle stages; the dispatcher implements it too, so it can be
     * handed out wherever a listener is expected.
     */
    public interface ActivityLifecycleListener {

        void onActivityStarted(Activity activity);

        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);

    }

    /**
     * Single listener that relays each callback to every registered listener, using the outer
     * class's static lock rather than a lock of its own.
     */
    private static class ActivityLifecycleDispatcher implements ActivityLifecycleListener {

        private ArrayList<ActivityLifecycleListener> listeners;

        public ActivityLifecycleDispatcher() {
            listeners = new ArrayList<>(4);
        }

        public ActivityLifecycleListener getDispatcherIfNotEmpty() {
            return listeners.isEmpty() ? null : this;
        }

        public void addListener(ActivityLifecycleListener listener) {
            // Taken again while registerListener already holds it; ReentrantReadWriteLock lets the
            // same thread re-acquire a write lock it holds.
            lock.writeLock().lock();
            try {
                // contains uses equals, so registering the same listener twice leaves one entry,
                // and it is called once per event.
                if (!listeners.contains(listener)) listeners.add(listener);
            } finally {
                lock.writeLock().unlock();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            lock.readLock().lock();
            try {
                // Size is read once under the read lock; no write can run meanwhile, so the count
                // stays valid for the whole loop.
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityCreated(activity, savedInstanceState);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            lock.readLock().lock();
            try {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityStarted(activity);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            lock.readLock().lock();
            try {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityResumed(activity);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            lock.readLock().lock();
            try {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityPaused(activity);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            lock.readLock().lock();
            try {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityStopped(activity);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            lock.readLock().lock();
            try {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onActivityDestroyed(activity);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

    }

}

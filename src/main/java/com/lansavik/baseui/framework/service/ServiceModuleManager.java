/*
 * Process-wide registry of service modules kept in two name-keyed maps, one for LansavikService
 * and one for LansavikWorkService. A read-write lock guards both maps, so registration from any
 * thread can run alongside lookups. The host service is held only weakly.
 */
package com.lansavik.baseui.framework.service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ServiceModuleManager {

    private static volatile ServiceModuleManager instance;

    public static ServiceModuleManager getInstance() {
        // The field is volatile, so this double-checked lazy creation publishes a fully
        // constructed manager to every thread.
        if (instance == null) {
            synchronized (ServiceModuleManager.class) {
                if (instance == null) {
                    instance = new ServiceModuleManager();
                }
            }
        }

        return instance;
    }

    /**
     * Insertion-ordered, so modules are attached, created, started and destroyed in registration
     * order; registering a name again replaces that module in place.
     */
    private HashMap<String, ServiceModule> services = new LinkedHashMap<>(16);
    private HashMap<String, ServiceModule> workServices = new LinkedHashMap<>(16);

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private WeakReference<ServiceHost> hostRef;

    private ServiceModuleManager() {
    }

    void setHost(ServiceHost host) {
        if (host != null) {
            // Only a weak reference is kept, so the manager does not keep a destroyed service
            // alive; passing null clears it.
            this.hostRef = new WeakReference<>(host);
        } else if (hostRef != null) {
            hostRef.clear();
            hostRef = null;
        }
    }

    /** Routes LansavikService intents whose "targetMockService" extra is this name to the module. */
    public void registerService(String name, ServiceModule module) {
        lock.writeLock().lock();
        try {
            services.put(name, module);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** Routes LansavikWorkService intents whose "targetMockService" extra is this name to the module. */
    public void registerWorkService(String name, ServiceModule module) {
        lock.writeLock().lock();
        try {
            workServices.put(name, module);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public ServiceModule getService(String name) {
        lock.readLock().lock();
        try {
            // Returns null when no module is registered under that name.
            return services.get(name);
        } finally {
            lock.readLock().unlock();
        }
    }

    ServiceModule getWorkService(String name) {
        lock.readLock().lock();
        try {
            return workServices.get(name);
        } finally {
            lock.readLock().unlock();
        }
    }

    ArrayList<ServiceModule> getServices() {
        lock.readLock().lock();
        try {
            // Returns a snapshot copied under the read lock, so callers can iterate without
            // holding the lock while other threads register modules.
            return new ArrayList<>(services.values());
        } finally {
            lock.readLock().unlock();
        }
    }
}

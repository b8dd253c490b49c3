/*
 * Android service that hosts the modules held by the shared ServiceModuleManager. On creation it
 * becomes their host and attaches and creates each registered module, and on destruction it
 * destroys and detaches each one and clears the host. Bind, unbind and start intents carrying a
 * "targetMockService" extra go to the module registered under that name. Start intents without
 * that extra go to every module.
 */
package com.lansavik.baseui.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public final class LansavikService extends Service implements ServiceHost {
    private Handler handler;
    private ServiceModuleManager moduleManager;

    private Intent lastIntent = null;
    private int lastStartId = 0;

    private boolean destroyed = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }

        lastIntent = new Intent(intent);
        String name = intent.hasExtra("targetMockService") ? intent.getStringExtra("targetMockService") : null;
        if (name != null) {
            ServiceModule module = moduleManager.getService(name);
            if (module != null) {
                // With no extra, or no registered module of that name, binding returns null and
                // the client gets no binder.
                return module.onBindModule(intent);
            }
        }

        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent == null) {
            return false;
        }

        lastIntent = new Intent(intent);
        String name = intent.hasExtra("targetMockService") ? intent.getStringExtra("targetMockService") : null;
        if (name != null) {
            ServiceModule module = moduleManager.getService(name);
            if (module != null) {
                // The module's answer decides whether onRebind is called later; with no matching
                // module the default Service answer applies.
                return module.onUnbindModule(intent);
            }
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        this.destroyed = false;
        this.handler = new Handler();
        this.moduleManager = ServiceModuleManager.getInstance();
        this.moduleManager.setHost(this);

        for (ServiceModule module : moduleManager.getServices()) {
            module.attach(this);
            module.onCreateModule();
        }
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        for (ServiceModule module : moduleManager.getServices()) {
            module.onDestroyModule();
            module.detach(this);
        }

        if (moduleManager != null) {
            moduleManager.setHost(null);
        }
    }

    /**
     * Left empty because super.onStartCommand calls onStart; all routing happens in
     * onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent, as on a sticky restart, skips every module.
            return super.onStartCommand(intent, flags, startId);
        }

        lastIntent = new Intent(intent);
        lastStartId = startId;

        String name = intent.hasExtra("targetMockService") ? intent.getStringExtra("targetMockService") : null;
        if (name != null) {
            ServiceModule module = moduleManager.getService(name);
            if (module != null) {
                module.onStartModule(intent, startId);
                // The named module also chooses the restart mode returned to the system.
                return module.handleStartCommand(intent, flags, startId);
            }

            return super.onStartCommand(intent, flags, startId);
        }

        for (ServiceModule module : moduleManager.getServices()) {
            module.onStartModule(intent, startId);
            // Without a target name every module is started, but the modes they return are
            // discarded in favour of the default.
            module.handleStartCommand(intent, flags, startId);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

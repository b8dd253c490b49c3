package com.lansavik.module.applock.api;

import android.app.Service;

import com.lansavik.module.applock.data.ServiceModule;

/**
 * The app-lock side of the "applock" module as the notification listener sees it: it is told of
 * each posted notification through the listening service.
 */
public interface AppLockManager extends ServiceModule {
    void checkNotification(Service service);
}

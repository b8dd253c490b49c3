/*
 * Contract for a pluggable piece of service logic that LansavikService and LansavikWorkService
 * drive. Lifecycle, bind and start callbacks are forwarded to it, and attach and detach mark the
 * period it runs inside a given Service.
 */
package com.lansavik.baseui.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public interface ServiceModule {
    void onCreateModule();

    @Nullable
    IBinder onBindModule(Intent intent);

    boolean onUnbindModule(Intent intent);

    void onStartModule(Intent intent, int startId);

    int handleStartCommand(Intent intent, int flags, int startId);

    void handleWork(Intent param);

    void onDestroyModule();

    /**
     * 传入执行当前模块的Service引用。
     *
     * @param host 执行当前模块的Service
     */
    void attach(Service host);

    /**
     * 取消对执行当前模块的Service的引用，参考attach方法<br/>
     *
     * @param host 执行当前模块的Service
     */
    void detach(Service host);
}

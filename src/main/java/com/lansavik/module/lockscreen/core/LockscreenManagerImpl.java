package com.lansavik.module.lockscreen.core;

import android.content.Context;
import android.content.Intent;

import com.d.b.ImageLoaderProvider;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.service.LockService;
import com.lansavik.module.lockscreen.view.DataFileRequestHandler;
import com.lansavik.modules.lockscreen.LockscreenConstants;
import com.lansavik.modules.lockscreen.LockscreenManager;
import com.lansavik.modules.settings.LockConfig;

/**
 * The "lockscreen" module: starts LockService when the lock screen is on and brings up
 * LockScreenActivity.
 */
public class LockscreenManagerImpl implements LockscreenManager {
    private volatile boolean locked;
    private boolean prepared;
    private LockConfig config;

    void setConfig(LockConfig config) {
        this.config = config;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setUnlocked(boolean unlocked) {
        locked = !unlocked;
    }

    @Override
    public void lock(Context context) {
        locked = true;
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        context.sendBroadcast(new Intent(LockscreenConstants.ACTION_LOCK_SCREEN)
                .setPackage(context.getPackageName()));
    }

    @Override
    public synchronized void prepare(Context context) {
        if (!prepared) {
            prepared = true;
            DisplayHelper.init(context);
            ImageLoaderProvider.addRequestHandler(new DataFileRequestHandler(context));
        }
    }

    @Override
    public void start(Context context) {
        if (config != null && config.isLockScreenEnabled()) {
            context.startService(new Intent(context, LockService.class));
        }
    }
}

/*
 * LockSettingFragment's connection to UpgradeService: holds the binder in the fragment's
 * lockService while connected.
 */
package com.lansavik.module.applock.setting;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lansavik.module.applock.service.UpgradeService;

class LockServiceConnection implements ServiceConnection {

    private final LockSettingFragment fragment;

    LockServiceConnection(LockSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.lockService = (UpgradeService.UpgradeBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.lockService = null;
    }
}

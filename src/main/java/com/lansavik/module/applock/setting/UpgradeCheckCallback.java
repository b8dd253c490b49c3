/*
 * Update check reply for LockSettingFragment: a result means a new version; it is kept for the
 * upgrade dialog, the version entry gets its red dot and UpgradeService is bound so the dialog
 * can start the download.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.content.Intent;

import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.module.applock.api.UpdateResult;
import com.lansavik.module.applock.service.UpgradeService;

import org.apache.http.Header;

class UpgradeCheckCallback extends LineHandler {

    private final LockSettingFragment fragment;

    UpgradeCheckCallback(LockSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int requestCode, int statusCode, Header[] headers, HttpResult result) {
        if (result != null && result.getValue() != null) {
            fragment.versionInfo = (UpdateResult) result.getValue();
            ((SPreference) fragment.findPreference("lock_setting.version")).setHasNewVersion(true);
            Context context = fragment.getActivity();
            context.bindService(new Intent(context, UpgradeService.class), fragment.serviceConnection,
                    Context.BIND_AUTO_CREATE);
            fragment.upgradeBound = true;
        }
    }

    @Override
    public void onFailure(int requestCode, int statusCode, Header[] headers, HttpResult result,
            Throwable error) {
    }
}

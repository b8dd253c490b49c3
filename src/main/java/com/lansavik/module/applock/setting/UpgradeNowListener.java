/*
 * "Try now" in LockSettingFragment's upgrade dialog: starts the download through the bound
 * UpgradeService, when it is connected, and says it runs in the background.
 */
package com.lansavik.module.applock.setting;

import android.content.DialogInterface;

import com.lansavik.module.applock.R;

class UpgradeNowListener implements DialogInterface.OnClickListener {

    private final LockSettingFragment fragment;

    UpgradeNowListener(LockSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.lockService != null) {
            fragment.lockService.startUpgrade(fragment.versionInfo);
        }
        ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.lock_downloading_background));
    }
}

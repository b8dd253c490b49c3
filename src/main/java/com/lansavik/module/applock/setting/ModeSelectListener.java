/*
 * Lock mode dialog choice for LockSettingFragment: stores the key at the chosen index, shows its
 * name as the mode summary and announces the change by broadcast.
 */
package com.lansavik.module.applock.setting;

import android.content.DialogInterface;
import android.content.Intent;

class ModeSelectListener implements DialogInterface.OnClickListener {

    private final LockSettingFragment fragment;

    ModeSelectListener(LockSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.saveLockMode(fragment.modeKeys.get(which));
        fragment.findPreference("lock_setting.mode").setSummary(fragment.modeNames[which]);
        fragment.getActivity().sendBroadcast(new Intent("com.mgyuun.module.applock.MODE_CHANGED"));
    }
}

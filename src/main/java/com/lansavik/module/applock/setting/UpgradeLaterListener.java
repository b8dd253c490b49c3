/*
 * "Next time" in LockSettingFragment's upgrade dialog: closes it.
 */
package com.lansavik.module.applock.setting;

import android.content.DialogInterface;

class UpgradeLaterListener implements DialogInterface.OnClickListener {

    UpgradeLaterListener(LockSettingFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package com.lansavik.module.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lansavik.general.helper.BusHelper;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppChangeEvents;

/**
 * function:接收包安装卸载消息
 */
public class PackageChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LockManager manager = LockManager.getExistingInstance();
		if (null == intent || null == manager) {
			return;
		}

		String packageName = intent.getDataString();
		if (packageName == null || intent.getAction() == null) {
			return;
		}
		packageName = packageName.substring(packageName.indexOf(":") + 1);
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		AppChangeEvents.PackageRemovedEvent event;
		switch (intent.getAction()) {
			case Intent.ACTION_PACKAGE_ADDED:
				AppChangeEvents.PackageInstalledEvent addEvent = new AppChangeEvents.PackageInstalledEvent(packageName, false);
				BusHelper.getBus().post(addEvent);
				manager.dispatchIntent(intent);
				break;
			case Intent.ACTION_PACKAGE_REMOVED:
				event = new AppChangeEvents.PackageRemovedEvent(packageName);
				BusHelper.getBus().post(event);
				manager.dispatchIntent(intent);
				break;
		}
	}
}

package com.lansavik.module.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansavik.baseui.framework.module.ModuleInjector;

/**
 * @function:系统启动完成广播
 */
public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ModuleInjector.inject(this);
	}
}

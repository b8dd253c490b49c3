package com.lansavik.module.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.service.HookService;

/**
 * @function:系统启动完成广播
 */
public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ModuleInjector.inject(this);
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		Intent service = new Intent(context, HookService.class);
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
	}
}

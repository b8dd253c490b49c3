package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.modules.notification.NotificationListener;
import com.lansavik.modules.notification.bean.Notification;

public class NotificationElement extends LockElement implements NotificationListener {

	/**
	 * Returns false for every notification. The posted, updated and removed callbacks below have
	 * empty bodies.
	 */
	@Override
	public boolean accept(Notification n) {
        return false;
	}

	@Override
	public void onPosted(Notification n) {
	}

	@Override
	public void onUpdated(Notification n) {
	}

	@Override
	public void onRemoved(Notification n) {
	}

	@Override
	public void notifyDetached() {
		super.notifyDetached();
	}
	
	@Override
	public void notifyAttached() {
		super.notifyAttached();
	}

}

/*
 * Notification listener element that rejects every notification. Its add, update and remove
 * callbacks do nothing.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.modules.notification.NotificationListener;
import com.lansavik.modules.notification.model.Notification;

public class NotificationElement extends LockElement implements NotificationListener {

	@Override
	public boolean acceptNotification(Notification n) {
        // Always false, so this element takes none of the notifications offered to it.
        return false;
	}

	@Override
	public void onNotificationAdded(Notification n) {
	}

	@Override
	public void onNotificationUpdated(Notification n) {
	}

	@Override
	public void onNotificationRemoved(Notification n) {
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

/*
 * Connects the battery elements to system battery broadcasts. The updater listens to the charge
 * text's attach state: on attach it registers a BatteryStateReceiver for BATTERY_CHANGED and
 * BATTERY_LOW on the context of the charge text's view, and on detach it unregisters the receiver
 * from that same context. Package-private fields let the receiver reach all three elements.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LockBattery$BatteryUpdater implements IElement$OnAttachStateChangedListener {
	LockBattery$BatteryStateIcon stateIcon;
	LockBattery$ChargeStateText chargeText;
	LockBattery$BatteryPercentText percentText;
	private Context context;
	private LockBattery$BatteryUpdater$BatteryStateReceiver receiver;
	private IntentFilter filter;
	private boolean registered = false;

	public LockBattery$BatteryUpdater(
			LockBattery$BatteryStateIcon stateIcon,
			LockBattery$ChargeStateText chargeText,
			LockBattery$BatteryPercentText percentText) {

		this.stateIcon = stateIcon;
		this.chargeText = chargeText;
		this.percentText = percentText;

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		receiver = new LockBattery$BatteryUpdater$BatteryStateReceiver(this);

		// chargeText must be non-null, since its attach events drive registration.
		this.chargeText.setAttachListener(this);
	}

	/**
	 * Re-applies only the icon state; the texts keep their current content.
	 */
	public void refresh() {
		if (stateIcon != null) {
			stateIcon.refreshState();
		}
	}

	@Override
	public void onAttachStateChanged(IElement associatedElement, boolean attached) {
		if (attached) {
			context = chargeText.getView2().getView().getContext();
			// BATTERY_CHANGED is sticky, so registering delivers the current battery state
			// straight away.
			context.registerReceiver(receiver, filter);
			registered = true;
		} else {
			// The flag prevents a second unregister, which Android rejects with an
			// IllegalArgumentException.
			if (context != null && registered) {
				context.unregisterReceiver(receiver);
				registered = false;
			}
		}
	}

}

/*
 * Turns battery broadcasts into updates of the updater's charge text, state icon and optional
 * percent text. Charging takes precedence over full, and full over low. When none of them applies,
 * all three elements are hidden.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class LockBattery$BatteryUpdater$BatteryStateReceiver extends BroadcastReceiver {
	final LockBattery$BatteryUpdater updater;

	LockBattery$BatteryUpdater$BatteryStateReceiver(LockBattery$BatteryUpdater u) {
		updater = u;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Low is also derived below from the level, because the status extra alone never signals
		// it.
		boolean lowBattery = Intent.ACTION_BATTERY_LOW.equals(action);
		int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean charging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
		boolean full = batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
		int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// BATTERY_LOW carries no level, and the sticky BATTERY_CHANGED follows it: low is 15% or less.
		lowBattery |= batteryLevel != -1 && batteryLevel * 100 <= 15 * batteryScale;

		// The charge text has a context only while its view exists; without one, no element is
		// touched.
		boolean accessible = updater.chargeText.getContext2() != null;
		if (accessible) {
			if (batteryLevel != -1) {
				// The percent is truncated toward zero: level 37 of scale 50 gives 74, and level 7
				// of scale 9 gives 77.
				int p = (int) ((float) (batteryLevel * 100) / batteryScale);
				String percent = p + "%";
				// The suffix is set before the show call below, so the message shown already
				// carries the new percent.
				updater.chargeText.setSuffix(percent);
			}

			if (lowBattery || charging || full) {
				if (charging) {
					updater.chargeText.showCharging();
					updater.stateIcon.setStateCharging();
				} else if (full) {
					updater.chargeText.showFull();
					updater.stateIcon.setStateFull();
				} else if (lowBattery) {
					updater.chargeText.showLow();
					updater.stateIcon.setStateLow();
				}
			} else {
				updater.chargeText.setVisible(false);
				updater.stateIcon.setVisible(false);

				// Reused to mean "no state is shown", which makes the percent text below hide as
				// well.
				accessible = false;
			}

			// The percent element is optional; the updater may hold null here.
			if (updater.percentText != null) {
				if (accessible && batteryLevel != -1) {
					float pecent = ((float) (batteryLevel * 100) / batteryScale);
					if (lowBattery || charging || full) {
						updater.percentText.setText(((int) pecent) + "%");
						updater.percentText.setVisible(true);
					} else {
						updater.percentText.setVisible(false);
					}

				} else {
					updater.percentText.setVisible(false);
				}
			}
		}
	}
}

/*
 * Battery state icon holding six images in fixed order: a normal and an alternate-style one each
 * for low, charging and full. Each setter records the state, picks the index that matches the
 * current theme style and shows the icon.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.view.LockThemeHelper;

public final class LockBattery$BatteryStateIcon extends MultiImageElement {
	/**
	 * 0 low, 1 charging, 2 full; it stays -1 until a setter runs, and refreshState then does
	 * nothing.
	 */
	private int state = -1;

	public LockBattery$BatteryStateIcon() {
		// Index order matters: for each state the even index is the normal image and the odd index
		// is the alternate-style image.
		addImageUri2(buildUri("battery_low.png"));
		addImageUri2(buildUri("battery_low_b.png"));
		addImageUri2(buildUri("battery_charge.png"));
		addImageUri2(buildUri("battery_charge_b.png"));
		addImageUri2(buildUri("battery_finish.png"));
		addImageUri2(buildUri("battery_finish_b.png"));
	}

	public void setStateLow() {
		state = 0;
		if(LockThemeHelper.isAlternateStyle()) {
			selectIndex(1);
		} else {
			selectIndex(0);
		}
		setVisible(true);
	}

	public void setStateCharging() {
		state = 1;
		if(LockThemeHelper.isAlternateStyle()) {
			selectIndex(3);
		} else {
			selectIndex(2);
		}
		setVisible(true);
	}

	public void setStateFull() {
		state = 2;
		if(LockThemeHelper.isAlternateStyle()) {
			selectIndex(5);
		} else {
			selectIndex(4);
		}
		setVisible(true);
	}

	/**
	 * Re-applies the last state, so a change of theme style swaps in the matching image.
	 */
	public void refreshState() {
		switch (state) {
			case 0:
				setStateLow();
				break;
			case 1:
				setStateCharging();
				break;
			case 2:
				setStateFull();
				break;
		}
	}
}

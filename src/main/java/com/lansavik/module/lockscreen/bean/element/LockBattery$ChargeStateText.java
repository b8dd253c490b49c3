/*
 * Battery message text: it shows the low, charging or full string resource with the current suffix
 * appended, then makes itself visible.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.lansavik.R;

public final class LockBattery$ChargeStateText extends ChangeableTextElement {

	private String suffix;

	private String appendSuffix(String text) {
		// For example, message M with suffix "74%" becomes "M 74%"; a null or empty suffix leaves
		// M unchanged.
		return !TextUtils.isEmpty(suffix) ? text + " " + suffix : text;
	}

	private void showMessage(@StringRes int resId) {
		Context c = getContext2();
		// With no attached view there is no context, so neither the text nor the visibility
		// changes.
		if (c != null) {
			String text = appendSuffix(c.getResources().getString(resId));
			setText(text);
			setVisible(true);
		}
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void showLow() {
		showMessage(R.string.keyguard_element_battery_low);
	}

	public void showCharging() {
		showMessage(R.string.keyguard_element_battery_charging);
	}

	public void showFull() {
		showMessage(R.string.keyguard_element_battery_full);
	}
}

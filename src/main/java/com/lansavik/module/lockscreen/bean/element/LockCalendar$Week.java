/*
 * Shows the current weekday name, formatted by DateUtils for the view's context, each time the
 * style is applied.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.text.format.DateUtils;

import com.lansavik.module.lockscreen.view.LockTextView;

public final class LockCalendar$Week extends TextElement {

	@Override
	public void applyStyle(LockTextView view) {
		super.applyStyle(view);
		String week = DateUtils.formatDateTime(view.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
		view.setText(week);
	}
}

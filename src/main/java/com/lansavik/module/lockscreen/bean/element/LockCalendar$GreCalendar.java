/*
 * Shows today's date with the weekday, formatted for the view's context by DateUtils each time the
 * style is applied.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.text.format.DateUtils;

import com.lansavik.module.lockscreen.view.LockTextView;

import java.text.DateFormat;

public final class LockCalendar$GreCalendar extends TextElement {

	private DateFormat dateFormat;

	{
		dateFormat = DateFormat.getDateInstance();
	}

	@Override
	public void applyStyle(LockTextView view) {
		super.applyStyle(view);
		String date = DateUtils.formatDateTime(view.getContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
		view.setText(date);
	}
}

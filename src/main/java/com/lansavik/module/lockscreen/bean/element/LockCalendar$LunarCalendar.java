/*
 * Shows today's lunar date only when the default locale's language starts with "zh". In any other
 * locale the view keeps the text left by the base style.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.text.TextUtils;

import com.lansavik.general.util.Logger;
import com.lansavik.general.util.LunarUtils;
import com.lansavik.module.lockscreen.view.LockTextView;

import java.util.Calendar;
import java.util.Locale;

public final class LockCalendar$LunarCalendar extends TextElement {
	@Override
	public void applyStyle(LockTextView view) {
		super.applyStyle(view);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String lang = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(lang) && lang.startsWith("zh")) {
			// Calendar.MONTH is zero-based, so March is 2 and becomes 3 before the lunar lookup.
			month += 1;
			String lunar = LunarUtils.getLunarDate(year, month, day, lang);
			Logger.getInstance().debug(lunar);
			view.setText(lunar);
		}
	}
}

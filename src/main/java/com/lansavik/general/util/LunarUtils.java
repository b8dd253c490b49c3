package com.lansavik.general.util;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/** Chinese lunar dates, e.g. 腊月初八. */
public class LunarUtils {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** month is 1-based; lang is the caller's language (only zh reaches here). */
    public static String getLunarDate(int year, int month, int day, String lang) {
        ChineseCalendar cc = new ChineseCalendar();
        cc.setTime(new GregorianCalendar(year, month - 1, day).getTime());
        String m = (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                + MONTHS[cc.get(ChineseCalendar.MONTH)] + "月";
        return m + dayName(cc.get(ChineseCalendar.DAY_OF_MONTH));
    }

    private static String dayName(int d) {
        if (d <= 10) return "初" + DIGITS[d - 1];
        if (d < 20) return "十" + DIGITS[d - 11];
        if (d == 20) return "二十";
        if (d < 30) return "廿" + DIGITS[d - 21];
        return "三十";
    }
}

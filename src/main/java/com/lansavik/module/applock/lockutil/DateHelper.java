/*
 * Converts between Date and the yyyy-MM-dd text used for stored dates. Parsing never throws; it
 * returns a fixed fallback date for empty, null or unparsable input.
 */
package com.lansavik.module.applock.lockutil;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static Date parseDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition position = new ParsePosition(0);
        boolean hasError = false;

        Date date = null;
        try {
            if (TextUtils.isEmpty(dateString)) {
                hasError = true;
            } else {
                // This ParsePosition form returns null instead of throwing on bad input. It stops
                // at the end of a valid date and ignores any trailing characters.
                date = format.parse(dateString, position);
            }
        } catch (Exception e) {
            hasError = true;
            date = null;
        }

        if (hasError || date == null) {
            date = new Date(100, 1, 1);
        }

        return date;
    }
}

/*
 * Formats a play count with a Chinese count suffix. For example, 9999 gives "9999次", 123456 gives
 * "12.3万次", and 10^12 gives "1.0亿次".
 */
package com.velbenix.recommend.format;

import com.lornerex.data.model.AppInfo;

public class PlayCountFormatter extends AppInfo {
    public static String formatCount(long count) {
        String str;
        if (count < 10000) {
            str = "%d次";
            return String.format(str, count);
        }
        double d = ((double) count) / 10000.0d;
        if (d <= 9999.0d) {
            str = "%.1f万次";
            return String.format(str, d);
        }
        double d2 = d / 10000.0d;
        str = "%.1f亿次";
        return String.format(str, d2);
    }
}

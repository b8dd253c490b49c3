package com.lansavik.module.lockcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lansavik.module.lockcommon.view.LockPatternView;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;

/**
 * Keeps the unlock pattern: its SHA-1 (of the row*3+column bytes) in the default preferences,
 * beside the PIN ("num_pwd") and the lock type ("gesture_type").
 */
public class PermissionChecker {

    static final String KEY = "gesture_pwd";

    private final SharedPreferences prefs;

    public PermissionChecker(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** True when a pattern is saved. */
    public boolean hasPermission() {
        return !TextUtils.isEmpty(prefs.getString(KEY, ""));
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty() || !hasPermission()) {
            return false;
        }
        return PatternUtils.patternToSha1String(pattern).equals(prefs.getString(KEY, ""));
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        prefs.edit().putString(KEY, pattern == null ? "" : PatternUtils.patternToSha1String(pattern)).commit();
    }

    public static List<LockPatternView.Cell> parsePattern(String s) {
        return PatternUtils.stringToPattern(s);
    }

    public static String serializePattern(List<LockPatternView.Cell> pattern) {
        return PatternUtils.patternToString(pattern);
    }
}

package com.lansavik.majorui;

/** Process-wide flags of the major screens. */
public final class MajorFlags {
    /** Set when the next lock check should be skipped (returning from a system settings page). */
    public static boolean skipNextLock = false;

    private MajorFlags() {
    }
}

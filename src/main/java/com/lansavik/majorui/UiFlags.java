package com.lansavik.majorui;

/** UI flags shared between screens. */
public final class UiFlags {
    /** Set when the main screen should reload its content when it comes back. */
    public static boolean needRefresh = false;

    private UiFlags() {
    }
}

/*
 * Immutable bus event carrying the keyword of a tapped hot-key row.
 */
package com.velbenix.recommend.reapp;

public final class HotkeyClickEvent {
    public final String keyword;

    public HotkeyClickEvent(String keyword) {
        this.keyword = keyword;
    }
}

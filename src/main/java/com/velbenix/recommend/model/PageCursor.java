/*
 * Counts forward from index 0. restart rewinds to 0 and raises a restarting flag that the next
 * advance clears. getNextIndex reports index + 1 without moving, so a fresh cursor answers 1.
 */
package com.velbenix.recommend.model;

public class PageCursor {

    private int restarting = 0;

    private int index = 0;
    private int limit = index + 1;

    public PageCursor() {
        clampLimit();
    }

    public int getNextIndex() {
        return index + 1;
    }

    public void advance() {
        ++index;
        if (restarting == 1) {
            restarting = 0;
        }
    }

    public void saveMark() {
        limit = index;
    }

    public void restart() {
        restarting = 1;
        index = 0;
        clampLimit();
    }

    private void clampLimit() {
        limit = Integer.MAX_VALUE / 4;
    }
}

/*
 * Simple integer counter: peek reports the value one past count without changing it, and advance
 * increments count. Both constructors end in reset, so mask holds the same constant after
 * construction.
 */
package com.lansavik.modules.api.http;

public class Counter {

    private int count;

    private int mask;

    private int state = 0;

    private int threshold = 10;

    public Counter() {
        count = 0;
        mask = count + 1;
        reset();
    }

    public Counter(int base) {
        count = base;
        reset();
    }

    /**
     * With base 5, peek returns 6; after one advance it returns 7.
     */
    public int peek() {
        return count + 1;
    }

    public void advance() {
        count++;
        if (state == 1) {
            state = 0;
        }
    }

    private void reset() {
        mask = 536870911;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}

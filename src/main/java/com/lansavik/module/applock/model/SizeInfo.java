/*
 * Extends PromoApp with a state, a selection flag and a numeric size, and turns PromoApp's size
 * text into a number on a scale where one megabyte is 1024 units.
 */
package com.lansavik.module.applock.model;

import android.text.TextUtils;

import com.lansavik.module.applock.api.PromoApp;

public class SizeInfo extends PromoApp {
    private int state;
    private boolean selected;
    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient long size;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize2() {
        return size;
    }

    public void setSize2(long size) {
        this.size = size;
    }

    /**
     * Checks run in order: G, then M, then K or B. "1.5GB" gives 1.5*1024*1024 = 1572864, "20MB"
     * gives 20480, "512K" gives 512, and "300B" gives 300. The K/B branch uses Integer.parseInt,
     * so "1.5K" throws; the exception is caught and the method falls through to 10240.
     */
    public long parseSizeBytes() {
        if (!TextUtils.isEmpty(getSize())) {
            String size = getSize().toUpperCase();
            try {
                if (size.contains("GB") || size.contains("G")) {
                    return Math.round(Double.parseDouble(size.replace("G",  "").replace("B", "")) * 1024 * 1024);

                } else if (size.contains("MB") || size.contains("M")) {
                    return Math.round(Double.parseDouble(size.replace("M",  "").replace("B", "")) * 1024);

                } else if (size.contains("K") || size.contains("B")) {
                    return Integer.parseInt(size.replace("K", "").replace("B", ""));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Result for null or empty text, text with none of these unit letters, or unparsable
        // numbers.
        return 10240;
    }
}

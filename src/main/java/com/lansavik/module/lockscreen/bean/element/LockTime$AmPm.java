package com.lansavik.module.lockscreen.bean.element;

/**
 * AM/PM marker: one strip of four frames (AM, AM black, PM, PM black).
 */
public final class LockTime$AmPm extends MultiFrameImageElement {
    public LockTime$AmPm() {
        super(4);
        setImageUri(buildUri("clock_ampm.png"));
    }
}

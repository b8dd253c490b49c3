package com.lansavik.module.lockscreen.bean.element;

public final class LockTime$HourUnit extends LockTime$DigitalImageElement {
    public LockTime$HourUnit() {
    }
}

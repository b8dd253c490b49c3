package com.lansavik.module.lockscreen.bean.element;

public final class LockTime$MinuteUnit extends LockTime$DigitalImageElement {
    public LockTime$MinuteUnit() {
    }
}

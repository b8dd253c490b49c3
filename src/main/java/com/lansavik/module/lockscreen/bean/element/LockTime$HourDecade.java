package com.lansavik.module.lockscreen.bean.element;

public final class LockTime$HourDecade extends LockTime$DigitalImageElement {
    public LockTime$HourDecade() {
    }
}

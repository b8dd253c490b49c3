package com.lansavik.module.lockscreen.bean.element;

public final class LockTime$MinuteDecade extends LockTime$DigitalImageElement {
    public LockTime$MinuteDecade() {
    }
}

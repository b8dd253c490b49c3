package com.lansavik.module.lockscreen.bean.element;

/**
 * A named group of elements in the theme file (LockTime, LockBattery, LockCalendar): maps an
 * element name to its class, or null when unknown.
 */
public interface IElementGroup {
    Class<? extends IElement> getElementClass(String name);
}

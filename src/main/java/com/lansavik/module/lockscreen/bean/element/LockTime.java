/*
 * Builds the lock-screen time group by mapping each layout tag to the element class that stands
 * for one part of the clock.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.general.util.Logger;

/**
 * 组合锁屏时间元素组
 */
public final class LockTime implements IElementGroup {

    /**
     * Tags match exactly and are case-sensitive. An unknown tag is logged and gets null, so
     * callers must check for null before creating an element. A null tag throws
     * NullPointerException from the string switch.
     */
    public Class<? extends IElement> getElementClass(String tag) {
        Class<? extends IElement> aClass;
        switch (tag) {
        case "MinuteDecade":
            aClass = LockTime$MinuteDecade.class;
            break;
        case "MinuteUnit":
            aClass = LockTime$MinuteUnit.class;
            break;
        case "HourDecade":
            aClass = LockTime$HourDecade.class;
            break;
        case "HourUnit":
            aClass = LockTime$HourUnit.class;
            break;
        case "AmPm":
            aClass = LockTime$AmPm.class;
            break;
        case "TimeDivider":
            aClass = LockTime$TimeDivider.class;
            break;
        default:
            Logger.getInstance().error("未知类型: " + tag);
            aClass = null;
        }
        return aClass;
    }

}

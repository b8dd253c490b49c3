/*
 * Maps calendar element names to their classes: Gregorian date, lunar date and weekday. An unknown
 * name is logged and returns null.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.general.util.Logger;

public final class LockCalendar implements IElementGroup {
    @Override
    public Class<? extends IElement> getElementClass(String className) {
        switch (className) {
            case "CalendarGre":
                return LockCalendar$GreCalendar.class;
            case "CalendarLunar":
                return LockCalendar$LunarCalendar.class;
            case "CalendarWeek":
                return LockCalendar$Week.class;
        }
        Logger.getInstance().error("未知类型: " + className);
        return null;
    }
}

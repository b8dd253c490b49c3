/*
 * Maps battery element names from layout data to their classes: state icon, percent text and
 * charge text. An unknown name is logged and returns null, so callers must handle null.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.general.util.Logger;

public final class LockBattery implements IElementGroup {
    @Override
    public Class<? extends IElement> getElementClass(String className) {
        switch (className) {
            case "BatteryStateIcon":
                return LockBattery$BatteryStateIcon.class;
            case "BatteryPercentText":
                return LockBattery$BatteryPercentText.class;
            case "BatteryChargeText":
                return LockBattery$ChargeStateText.class;
        }
        Logger.getInstance().error("未知类型: " + className);
        return null;
    }
}

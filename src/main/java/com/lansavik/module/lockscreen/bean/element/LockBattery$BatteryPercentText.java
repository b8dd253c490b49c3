package com.lansavik.module.lockscreen.bean.element;

/**
 * The battery level as "NN%", shown while low or charging.
 */
public final class LockBattery$BatteryPercentText extends ChangeableTextElement {
}

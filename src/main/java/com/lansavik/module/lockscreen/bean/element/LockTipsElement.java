package com.lansavik.module.lockscreen.bean.element;

/**
 * 锁屏Tips
 */
public class LockTipsElement extends TextElement {

}

package com.lansavik.module.lockscreen.bean.element;

/**
 * Element of a LockLinearLayout: a row holding the views of its child elements.
 */
public class LinearLayoutElement extends LockElement {
}

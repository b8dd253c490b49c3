/*
 * Single-method contract that reports whether something was canceled, as a boolean.
 */
package com.lansavik.module.applock.callbacks;

public interface Cancelable {

    boolean isCanceled();

}

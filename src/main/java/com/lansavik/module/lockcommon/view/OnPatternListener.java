package com.lansavik.module.lockcommon.view;

/**
 * The pattern view's listener under the name the device lock screen imports.
 */
public interface OnPatternListener extends LockPatternView.OnPatternListener {
}

package com.lansavik.module.applock.view;

/** Listener of {@link LockNumView}: onConfirm gets the four digits; false clears the input. */
public interface OnConfirmListener {
    boolean onConfirm(String input);

    void onInputChanged(String input);
}

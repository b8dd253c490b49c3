package com.lansavik.module.lockscreen.view;

import com.lansavik.module.lockcommon.view.LockNumView;

/**
 * Checks the typed PIN against the app lock's: right unlocks, a wrong four digits shake the pad
 * and count as a wrong try.
 */
public class NumConfirmListener implements LockNumView.OnConfirmListener {
    private final UnlockScreenWindow window;
    private final String password;

    public NumConfirmListener(UnlockScreenWindow window, String password) {
        this.window = window;
        this.password = password;
    }

    @Override
    public boolean check(String input) {
        if (password != null && password.equals(input)) {
            window.notifyUnlocked();
            return true;
        }
        window.numView.shake();
        window.onWrongPassword();
        window.postDelayed(window.clearHintRunnable, 1500);
        return false;
    }

    @Override
    public void onInput(String input) {
    }
}

package com.lansavik.module.lockscreen.view;

/**
 * Puts the unlock window's normal title back after a wrong-password hint.
 */
public class ClearHintTask implements Runnable {
    private final UnlockScreenWindow window;

    public ClearHintTask(UnlockScreenWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.updateTitle();
    }
}

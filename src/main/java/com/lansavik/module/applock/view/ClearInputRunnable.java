package com.lansavik.module.applock.view;

/** Switches the PIN pad's lights off and accepts input again. */
class ClearInputRunnable implements Runnable {
    private final LockNumView view;

    ClearInputRunnable(LockNumView view) {
        this.view = view;
    }

    public void run() {
        view.light1.setSelected(false);
        view.light2.setSelected(false);
        view.light3.setSelected(false);
        view.light4.setSelected(false);
        view.inputLocked = false;
    }
}

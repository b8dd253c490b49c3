package com.lansavik.module.applock.view;

import android.view.animation.Animation;

/** Keeps the PIN pad's input locked while the lights shake. */
class ShakeAnimationListener implements Animation.AnimationListener {
    private final LockNumView view;

    ShakeAnimationListener(LockNumView view) {
        this.view = view;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        view.inputLocked = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }
}

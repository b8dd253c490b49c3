package com.lansavik.module.lockcommon.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations.
 */
public class AnimationUtils2 {

    /** Slides the view vertically from one offset to another. */
    public static ObjectAnimator translateY(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(300);
        animator.start();
        return animator;
    }
}

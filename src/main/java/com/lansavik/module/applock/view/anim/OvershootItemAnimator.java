package com.lansavik.module.applock.view.anim;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * DefaultItemAnimator whose add animations run with the given interpolator (for example an
 * overshoot); other animations keep the default one.
 */
public class OvershootItemAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public OvershootItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // super resets the view's animator to the default interpolator, so ours is set after it.
        boolean result = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }
}

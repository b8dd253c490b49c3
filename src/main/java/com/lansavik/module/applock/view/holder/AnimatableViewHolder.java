/*
 * Base RecyclerView holder whose subclasses supply enter and exit animations that report through a
 * listener, with empty shown and hidden hooks to override.
 */
package com.lansavik.module.applock.view.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 动画 Holder
 */
public abstract class AnimatableViewHolder extends RecyclerView.ViewHolder {

    public abstract void animateIn(ViewPropertyAnimatorListener listener);

    public abstract void animateOut(ViewPropertyAnimatorListener listener);

    public void onShown() {}

    public void onHidden() {}

    protected AnimatableViewHolder(View itemView) {
        super(itemView);
    }
}

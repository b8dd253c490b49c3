/*
 * Shows a lock-screen image element stretched to the view bounds, links the element back to this
 * view, and forwards attach, detach and release to it. Each size change posts a refresh task on
 * the view's queue so the image is reloaded for the new bounds.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.bean.element.ImageElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;

/**
 * 显示锁屏上的图片，图片自适应容器大小
 */

public class LockImageView extends ImageView implements LockView{

    private ImageElement element;

    public LockImageView(Context context, LockElement element) {
        super(context);
        // Throws ClassCastException if the element is not an ImageElement.
        this.element = (ImageElement) element;
        this.element.setView(this);
        //修改scaletype
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void refresh() {
        // Posting defers the task until after the current pass, when the new size is already in
        // place.
        post(new ImageRefreshTask(this));
    }

    /**
     * release buffered image
     */
    public void release() {
        element.release();
    }

    @Override
    public ImageElement getElement() {
        return element;
    }

    @Override
    public LockLayout$LayoutParams getLockLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LockLayout$LayoutParams) {
            return (LockLayout$LayoutParams) params;
        }

        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        element.notifyAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        element.notifyDetached();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only logs the element name; the state itself is handled by ImageView.
        Logger.getInstance().debug(element.getName());
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.getInstance().debug(element.getName());
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloads the image whenever the bounds change, including the first layout from zero size.
        refresh();
    }
}

/*
 * Lays out a linear-layout element's children centred vertically, links the element back to this
 * view, and forwards attach, detach and release to it. refresh posts a task on the view's queue,
 * and attaching runs one right after notifying the element.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.LinearLayoutElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;

public class LockLinearLayout extends LinearLayout implements LockView {

    private LinearLayoutElement element;

    public LockLinearLayout(Context context, LockElement element) {
        super(context);
        // Throws ClassCastException for any element that is not a LinearLayoutElement.
        this.element = (LinearLayoutElement) element;
        this.element.setView(this);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * refresh view
     */
    @Override
    public void refresh() {
        post(new LinearLayoutRefreshTask(this));
    }

    /**
     * release buffered image
     */
    public void release() {
        element.release();
    }

    @Override
    public IElement getElement() {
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
        // Runs after notifyAttached so the element is told first, and each re-attach queues a new
        // refresh.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        element.notifyDetached();
    }
}

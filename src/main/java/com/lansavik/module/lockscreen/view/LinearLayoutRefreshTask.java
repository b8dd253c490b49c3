package com.lansavik.module.lockscreen.view;

import com.lansavik.module.lockscreen.bean.element.LockElement;

/**
 * Posted by LockLinearLayout.refresh(): lets the element update the view once it is laid out.
 */
public class LinearLayoutRefreshTask implements Runnable {
    private final LockLinearLayout view;

    public LinearLayoutRefreshTask(LockLinearLayout view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((LockElement) view.getElement()).refresh();
    }
}

package com.lansavik.module.lockscreen.view;

/**
 * Posted by LockTextView.refresh(): lets the element update the view once it is laid out.
 */
public class RefreshTextTask implements Runnable {
    private final LockTextView view;

    public RefreshTextTask(LockTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.getElement().refresh();
    }
}

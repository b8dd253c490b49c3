package com.lansavik.module.lockscreen.view;

/**
 * Posted by LockImageView.refresh(): lets the element update the view once it is laid out.
 */
public class ImageRefreshTask implements Runnable {
    private final LockImageView view;

    public ImageRefreshTask(LockImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.getElement().refresh();
    }
}

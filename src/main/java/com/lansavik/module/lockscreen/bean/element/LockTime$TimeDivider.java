/*
 * Shows the clock's colon, choosing between the dark and light colon image from the current theme.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.view.LockThemeHelper;

public final class LockTime$TimeDivider extends ImageElement{

	public LockTime$TimeDivider() {
        // Picks the image at construction so a URI is set before the first refresh.
        refreshImage();
    }

    public void refreshImage() {
        if (LockThemeHelper.isBlackStyle()) {
        	setImageUri(buildUri("clock_colon_b.png"));
        } else {
        	setImageUri(buildUri("clock_colon.png"));
        }
    }
}

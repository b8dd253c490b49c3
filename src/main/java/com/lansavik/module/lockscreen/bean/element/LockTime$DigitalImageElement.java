/*
 * Shows one clock digit, picking the dark or light digit strip from the theme; TimeUpdater chooses
 * which frame is drawn.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.view.LockThemeHelper;

class LockTime$DigitalImageElement extends MultiFrameImageElement {
	LockTime$DigitalImageElement() {
        // The digit strip is split into ten columns in one row, and setFrame picks a column. The
        // digits passed in by TimeUpdater range from 0 to 9.
        super(10);
        updateImage();
    }

    public void updateImage() {
        if (LockThemeHelper.isBlackStyle()) {
        	setImageUri(buildUri("clock_number_b.png"));
        } else {
        	setImageUri(buildUri("clock_number.png"));
        }
    }
}

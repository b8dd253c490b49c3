/*
 * Solid-color drawable reporting the given size as both intrinsic width and height, so a divider
 * gets its thickness.
 */
package com.lansavik.majorui.view;

import android.graphics.drawable.ColorDrawable;

public class DividerDrawable extends ColorDrawable {

	private int size = 1;

	public DividerDrawable(int color, int size) {
		super(color);
		this.size = size;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

}

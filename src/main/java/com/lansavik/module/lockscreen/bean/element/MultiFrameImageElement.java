/*
 * Draws one cell of an image laid out as a grid of frames. refresh loads the image through Picasso
 * with this element as the target. onBitmapLoaded wraps the bitmap in a FrameDrawable and puts it
 * into the LockImageView. The column, row and frame values are cached in fields and pushed to the
 * drawable whenever it exists. A frame set before the image has loaded is therefore applied once
 * it arrives.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lansavik.module.lockscreen.view.FrameDrawable;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.module.lockscreen.view.LockView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 多帧图片元素
 */
class MultiFrameImageElement extends ImageElement implements Target {

    /**
     * Stays null until the first bitmap has loaded. Until then setFrame only stores the value.
     */
    private FrameDrawable frameDrawable;
    private int columns;
    private int rows;
    private int frame;
    /**
     * Never assigned here, so it stays 0 unless a subclass or later code sets it.
     */
    private int frameStep;

    MultiFrameImageElement() {
    	columns = 1;
    	rows = 1;
    }

    /**
     * Builds a single-row strip with the given number of columns. DigitalImageElement passes 10.
     */
    MultiFrameImageElement(int column) {
        this.columns = column;
        this.rows = 1;
    }

    private void applyFrameState() {
        if (frameDrawable != null) {
            frameDrawable.setColumns(columns);
            frameDrawable.setRows(rows);
            frameDrawable.setFrame(frame);
            frameDrawable.setFrameStep(frameStep);
            frameDrawable.invalidateSelf();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
    	frameDrawable = new FrameDrawable(bitmap);
    	applyFrameState();

        // Does nothing if the element has no view or its view is not an image view. The drawable
        // and frame state are still kept.
        LockView view = getView2();
        if (view != null) {
            View v = view.getView();
            if (v instanceof LockImageView) {
				((LockImageView) v).setImageDrawable(frameDrawable);
			}
        }
    }

	@Override
	public void onBitmapFailed(Drawable drawable) {
	}

	@Override
	public void onPrepareLoad(Drawable drawable) {
	}

    public void setFrame(int frame) {
        this.frame = frame;
        applyFrameState();
    }

	@Override
	public void refresh() {
		LockView view = getView2();
        if (view != null) {
            View v = view.getView();
            if (v instanceof LockImageView) {
                LockImageView imgView = (LockImageView) v;
                Picasso creator = getRequestCreator();

                // The image is scaled so that each cell matches the element's size. Example: a
                // 40×60 element with 10 columns and 1 row loads the image at 400×60.
                int targetWidth = getWidth() * columns;
                int targetHeight = getHeight() * rows;

                creator.load(getImageUri()).resize(targetWidth, targetHeight).into(this);
            }
        }

	}
}

/*
 * Base for elements that show a picture in a LockImageView through Picasso. refresh reads the
 * view's laid-out size and passes it to loadImage, which subclasses override to change the sizing
 * or transforms, or to skip loading altogether. The Picasso instance is fetched from the view's
 * context on first use and kept. buildUri turns a file name into a data_file URI under the
 * lockscreen data path. release cancels any pending load and clears the shown image.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.view.View;
import android.widget.ImageView;

import com.d.b.ImageLoaderProvider;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.view.BlurTransformation;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.module.lockscreen.view.LockView;
import com.lansavik.modules.lockscreen.LockscreenConstants;
import com.squareup.picasso.Picasso;

public abstract class ImageElement extends LockElement {
    private String imageUri;
    private boolean blur = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Filled lazily by getRequestCreator and reused for every later load and cancel.
     */
    private Picasso requestCreator;

    public static String buildUri(String fileName) {
        StringBuilder builder = new StringBuilder("data_file");
        builder.append("://").append(LockscreenConstants.DATA_PATH).append("picture/").append(fileName);
        return builder.toString();
    }

    protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {
        // Blurred images are decoded at half size before BlurTransformation(20), so a 400x300 view
        // loads a 200x150 bitmap; centerCrop fills the requested box in both branches.
        if (blur) {
            getRequestCreator().load(getImageUri()).resize(viewWidth / 2, viewHeight / 2).centerCrop().transform(new BlurTransformation(20)).into(view);
        } else {
            getRequestCreator().load(getImageUri()).resize(viewWidth, viewHeight).centerCrop().into(view);
        }
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public String getImageUri() {
        return imageUri;
    }

    public boolean isBlur() {
        return blur;
    }

    public Picasso getRequestCreator() {
        // The first call needs a live LockView with a view, since the context comes from it.
        if (requestCreator == null) {
            requestCreator = ImageLoaderProvider.get(getView2().getView().getContext());
        }
        return requestCreator;
    }

    /**
     * Before layout the view reports 0 width or height, so nothing loads and an error is logged; a
     * later refresh after layout loads the image.
     */
    @Override
    public void refresh() {
        LockView lockView = getView2();
        if (lockView != null) {
            View v = lockView.getView();
            // Only LockImageView views load; any other view type leaves the element unchanged.
            if (v instanceof LockImageView) {
                LockImageView lockImageView = (LockImageView) v;
                viewWidth = lockImageView.getWidth();
                viewHeight = lockImageView.getHeight();
                Logger.getInstance().debug(getImageUri());
                if (viewWidth != 0 && viewHeight != 0) {
                    loadImage(lockImageView, viewWidth, viewHeight);
                } else {
                    Logger.getInstance().error("ImageElement with width 0 or height 0");
                }
            }
        }
    }

    /** Cancels a pending load and drops the shown image. */
    @Override
    public void release() {
        // The request is cancelled before the image is cleared, so a load that finishes late
        // cannot put the image back.
        LockView lockView = getView2();
        if (lockView != null && lockView.getView() instanceof ImageView) {
            ImageView v = (ImageView) lockView.getView();
            getRequestCreator().cancelRequest(v);
            v.setImageDrawable(null);
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("．ImageElement{");
        sb.append(super.toString());
        sb.append("mImageUri='").append(imageUri).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

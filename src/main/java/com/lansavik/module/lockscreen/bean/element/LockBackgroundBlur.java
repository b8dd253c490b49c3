/*
 * Blurred background: it uses the same width cap and aspect-keeping resize as LockBackground, then
 * applies BlurTransformation(30) after the LockThemeHelper transform.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.support.v4.view.ViewCompat;
import android.widget.ImageView;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.view.BlurTransformation;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.module.lockscreen.view.LockThemeHelper;

public class LockBackgroundBlur extends ImageElement {

    @Override
    protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {

        int targetWidth = viewWidth > DisplayHelper.getScreenWidth() ?
                DisplayHelper.getScreenWidth() : viewWidth;

        // Makes the view fully transparent before loading; nothing in this class restores the
        // alpha.
        ViewCompat.setAlpha(view, 0.F);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Picasso applies transforms in the order they are added, so the theme transform sees the
        // unblurred bitmap.
        getRequestCreator().load(getImageUri())
                .resize(targetWidth, 0)
                .noPlaceholder()
                .transform(new LockThemeHelper())
                .transform(new BlurTransformation(30))
                .into(view);
    }
}

/*
 * Background image element: it loads the image at the view's width, capped at the screen width,
 * and lets the height follow the aspect ratio, with LockThemeHelper as the transform.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.Context;
import android.widget.ImageView;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.module.lockscreen.view.LockThemeHelper;

public class LockBackground extends ImageElement {

    public static Context appContext;
    private boolean unusedFlag = false;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    @Override
    protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {

        // resize(w, 0) makes Picasso keep the aspect ratio; for example, a 1440 px view on a 1080
        // px screen loads at width 1080.
        int targetWidth = viewWidth > DisplayHelper.getScreenWidth() ?
                DisplayHelper.getScreenWidth() : viewWidth;

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        getRequestCreator().load(getImageUri())
                .resize(targetWidth, 0)
                .noPlaceholder()
                .transform(new LockThemeHelper())
                .into(view);
    }

}

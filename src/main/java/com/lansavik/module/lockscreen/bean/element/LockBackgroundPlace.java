/*
 * Placeholder background: it loads nothing from its image URI and only fills the view with the
 * black_26 colour resource.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.R;

public class LockBackgroundPlace extends ImageElement {

    @Override
    protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {
        Logger.getInstance().debug("myth loadImage");
        view.setBackgroundColor(view.getResources().getColor(R.color.black_26));
    }
}

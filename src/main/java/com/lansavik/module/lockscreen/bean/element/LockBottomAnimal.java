/*
 * Animated element: it ignores its image URI and size, sets the animal_totop drawable and starts
 * it, and the cast requires that drawable to be an AnimationDrawable.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.graphics.drawable.AnimationDrawable;

import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.R;

public class LockBottomAnimal extends ImageElement {

	@Override
	protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {
		view.setImageResource(R.drawable.animal_totop);
		AnimationDrawable ad = (AnimationDrawable) view.getDrawable();
		ad.start();
	}
}

/*
 * Image button that dims to half opacity when a touch goes down and returns to full opacity when
 * the touch ends or is cancelled. The alpha change is purely visual, and every event still reaches
 * the normal ImageButton handling.
 */
package com.lansavik.filepicker.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 *
 * AlphaImageButton
 * 按钮按下时调整透明度
 */
public class AlphaImageButton extends ImageButton {

    public AlphaImageButton(Context context) {
        super(context);
    }

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the alpha; every other action leaves
        // the current alpha as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewCompat.setAlpha(this, 0.5f);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so a gesture taken over by a parent view does not
                // leave the button dimmed.
                ViewCompat.setAlpha(this, 1);
                break;
        }
        // Passing each event to the superclass keeps the pressed state and click listeners
        // working.
        return super.onTouchEvent(event);
    }
}

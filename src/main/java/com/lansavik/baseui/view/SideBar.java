/*
 * Draws a vertical index of a blank entry, '#' and A–Z in equal slots, and maps a finger's Y
 * position to one of them. Each time the touched slot changes to a valid one, it notifies the
 * listener and updates an optional hint TextView. Lifting or cancelling the touch hides the hint
 * and resets the slot, so the next touch reports again.
 */
package com.lansavik.baseui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lansavik.baseui.util.DensityUtils;

public class SideBar extends View{

    /**
     * Slot 0 is a blank entry and slot 1 is '#', while A–Z fill slots 2 to 27, 28 in all.
     */
    public static final char[] LETTERS = new char[]
            {' ','#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z'};
    private LetterChangeListener listener;
    private int lastIndex = -1;
    private Paint paint;
    private TextView hintView;

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.dpToPx(context, 15.0F));
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height: a 560 px tall bar gives 20 px per slot, with slot i drawn on the
        // baseline 20 * (i + 1) and centred horizontally.
        int singleHeight = height/ LETTERS.length;

        for ( int i = 0; i < LETTERS.length; i++ ){
            float x = width / 2 - paint.measureText(LETTERS[i] + "") / 2;
            canvas.drawText(LETTERS[i] + "", x, singleHeight*i + singleHeight, paint);
        }

    }

    private char currentChar;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float y = event.getY();
        int oldIndex = lastIndex;
        LetterChangeListener listener = this.listener;
        // Scales Y onto the 28 slots: at height 560, y = 75 gives 3.75, truncated to 3, which is
        // 'B'. Truncation toward zero also maps small negative fractions to slot 0, and values
        // outside 0..27 are ignored below.
        int newIndex = (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(android.R.color.transparent);
                // Resetting to -1 makes the next press report its slot even when it is the same
                // letter.
                lastIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (oldIndex != newIndex) {
                    if (newIndex >= 0 && newIndex<LETTERS.length) {
                        if ( listener != null ){
                            // currentChar is only updated when a listener is registered.
                            currentChar = LETTERS[newIndex];
                            listener.onLetterChanged(currentChar);
                        }
                        if (hintView != null) {
                            hintView.setText(LETTERS[newIndex] + "");
                            hintView.setVisibility(View.VISIBLE);
                        }
                        lastIndex = newIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Always consuming keeps the whole gesture, including moves outside the bar, coming to
        // this view.
        return true;
    }

    char getCurrentChar(){
        return this.currentChar;
    }

    public void setOnTouchingLetterChangedListener(
            LetterChangeListener listener) {
        this.listener = listener;
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    /**
     *  当前字母发生变化时回调。
     */
    public interface LetterChangeListener {
        /**
         * 回调字母
         * @param letter 字母
         */
        void onLetterChanged(char letter);
    }

}

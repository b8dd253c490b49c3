/*
 * Text view that draws a red filled dot near the upper right of its text while tipVisibility
 * equals View.VISIBLE; the value comes from the redTipsVisibility attribute or from
 * setTipVisibility, which also triggers a redraw.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.applock.R;

/**
 * 描述: 带有自定义红点标识的TextView <br>
 */
public class RedTipTextView extends AppCompatTextView{

    private int tipVisibility = View.VISIBLE;

    public RedTipTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RedTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public void readAttributes(AttributeSet attr)
    {
        if (attr != null) {

            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.RedTipTextView);
            // Read as an int and compared with View.VISIBLE; it defaults to visible, so the dot
            // shows unless the attribute says otherwise.
            tipVisibility = a.getInt(R.styleable.RedTipTextView_redTipsVisibility,View.VISIBLE);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(tipVisibility == View.VISIBLE) {

            int w = getWidth();
            int h = getHeight();
            int rightPadding = getPaddingRight();

            Paint pen = new Paint();
            pen.setColor(Color.RED);
            pen.setAntiAlias(true);
            pen.setDither(true);
            pen.setStyle(Paint.Style.FILL_AND_STROKE);

            Rect rect = new Rect();
            Paint textP = getPaint();
            textP.getTextBounds(getText().toString(), 0, getText().length(), rect);
            int textW = rect.width();
            int textH = rect.height();


            // The dot's centre is half the text width plus 6dp right of the view's centre and half
            // the text height above it, with a 4dp radius; e.g. a 100x40 view with 60x20 text
            // bounds puts it at x 80px plus 6dp, y 10.
            canvas.drawCircle(w / 2 + textW / 2 + ScreenUtils.dpToPx(getContext(), 6), h / 2 - textH / 2, ScreenUtils.dpToPx(getContext(), 4), pen);
        }
    }


    public void setTipVisibility(int visibility){

        tipVisibility = visibility;
        // invalidate makes onDraw run again, so the new visibility shows at once.
        invalidate();
    }
}

/*
 * Inflates a side bar together with its hint TextView and links the two. It fades and scales the
 * hint in on touch down and out on release or cancel. Letter callbacks are passed straight through
 * to the side bar.
 */
package com.lansavik.baseui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavik.module.base.R;

/**
 * 侧边视图指示Layout容器
 */
public class SideBarLayout extends FrameLayout {

    private TextView indexView;
    private SideBar sideBar;

    public SideBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_side_layout, this, true);

        indexView = (TextView) findViewById(R.id.side_index);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setHintView(indexView);

        // Starts invisible and shrunk, so the first press animates it in from a tenth of its size.
        ViewCompat.setAlpha(indexView, 0);
        ViewCompat.setScaleX(indexView, 0.1f);
        ViewCompat.setScaleY(indexView, 0.1f);

        sideBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Runs alongside SideBar's own hint handling, which sets the text and
                        // visibility; this only animates alpha and scale over 400 ms.
                        ViewCompat.animate(indexView).alpha(1).scaleX(1).scaleY(1)
                                .setDuration(400).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        ViewCompat.animate(indexView).alpha(0).scaleX(0.1f).scaleY(0.1f)
                                .setDuration(400).start();
                        break;
                }
                // Returning false lets SideBar.onTouchEvent still run, since it does the letter
                // tracking and hint text; consuming here would stop it.
                return false;
            }
        });
    }

    public void setOnLetterChangedListener(SideBar.LetterChangeListener listener) {
        sideBar.setOnTouchingLetterChangedListener(listener);
    }
}

/*
 * Implements a full-size dimmed overlay whose only child is a white panel pinned to the bottom at
 * half the screen height. show and hideAnimated set the state and run translate animations on the
 * panel, and only the hide animation reports start and end to the registered listener. A touch
 * that starts on the panel drags its top edge. On release, a drag of a quarter panel height or
 * more hides the panel; a shorter one lets the scroller move the top back to rest, with
 * computeScroll applying each step. A back-key release while showing also hides it.
 */
package com.lansavik.baseui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * @hide
 */
public class BottomSlideView extends RelativeLayout {

    /**
     * These callbacks fire from the hide animation only, because show's animation has no listener
     * attached.
     */
    public interface SlideAnimationListener {
        public void onSlideStart(BottomSlideView view);

        public void onSlideEnd(BottomSlideView view);
    }

    // 显示状态，隐藏
    public static final int STATE_HIDE = 0;
    // 显示状态，正在显示, 包括过程中
    public static final int STATE_SHOWING = 1;
    // 显示状态，正在隐藏, 包括过程中
    public static final int STATE_HIDING = 2;

    // SDK版本11以上使用setTop
    public static final boolean SET_TOP_SUPPORTED = Build.VERSION.SDK_INT >= 11;

    private FrameLayout container;
    private int containerColor;

    private int screenWidth;
    private int screenHeight;
    private int panelHeight;
    private float density;

    private int backgroundColor;
    private SlideAnimationListener listener;

    /**
     * Drives the snap-back after a short drag; computeScroll copies its current Y to the panel's
     * top on each frame.
     */
    private ScrollerCompat scroller;

    private int state;
    private long animationDuration;

    /**
     * Panel top at the moment a drag began; move events add the finger's offset to it.
     */
    private int dragStartTop;
    /**
     * Set by onInterceptTouchEvent on ACTION_DOWN, and the origin for every drag and release
     * offset.
     */
    private Point touchDownPoint;
    private boolean dragging;

    public BottomSlideView(Context context) {
        super(context);
        init(context, null);
    }

    public BottomSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        backgroundColor = 0x77000000;
        containerColor = 0xffffffff;
        state = STATE_HIDE;
        animationDuration = 150;
        dragStartTop = 0;
        touchDownPoint = new Point();
        dragging = false;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The panel takes half the screen height, e.g. 1920 px gives 960.
        panelHeight = screenHeight >> 1;

        initContainer(context);
        setBackgroundColor(backgroundColor);
        // Being focusable lets this view hold focus, and key events follow the focus path, so the
        // back-key handling below depends on this.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        scroller = ScrollerCompat.create(context, new LinearInterpolator());
    }

    private void initContainer(Context context) {
        container = new FrameLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, panelHeight);
        // Pinning to the bottom makes the resting top getHeight() - panelHeight, the value that
        // the drag clamp and the snap-back return to.
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(container, lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            container.setFitsSystemWindows(false);
        }

        container.setBackgroundColor(containerColor);
    }

    public void setSlideAnimationListener(SlideAnimationListener listener) {
        this.listener = listener;
    }

    public View getContainer() {
        return container;
    }

    public void setContentView(View content) {
        if (container != null) {
            // Clearing first lets the same content view be added again on each show without it
            // still having a parent.
            container.removeAllViews();
            container.addView(content);
        }
    }

    public void show(boolean animation) {
        setState(STATE_SHOWING);
        if (animation) {
            // Moves from one full panel height below its place up to its place, so the panel
            // slides in from the bottom edge.
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            a.setDuration(animationDuration);
            container.startAnimation(a);
        }
    }

    public void hide() {
        hideAnimated(true);
    }

    public void hideAnimated(boolean animation) {
        setState(STATE_HIDING);
        if (animation) {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1f);

            // The duration shrinks with how far the panel is already dragged from rest. With
            // panelHeight 960 and the top 240 px below rest, (960 - 240) / 960 * 150 gives 112 ms.
            // A distance beyond panelHeight gives a negative value, which is replaced by 20 ms.
            int targetTop = getHeight()-panelHeight;
            int t = container.getTop();
            float r = Math.abs(t - targetTop);
            int duration = (int) ((panelHeight - r) / panelHeight * animationDuration);
            if (duration < 0) {
                duration = 20;
            }

            a.setDuration(duration);
            // This listener is what lets the controller set the overlay to GONE once the
            // slide-down finishes.
            a.setAnimationListener(animationListener);
            container.startAnimation(a);
        }
    }

    protected void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            setContainerTop(container, y);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back 键监听
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acts on the key release only, and consumes it only while showing; in every other
            // state normal dispatch continues.
            if (consumeBackPress()) {
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    private boolean consumeBackPress() {
        switch (state) {
            case STATE_SHOWING:
                hide();
                return true;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean t = false;

        int tx = (int) ev.getX();
        int ty = (int) ev.getY();

        // Never intercepts down, move, up or cancel, so the panel's content gets those first; this
        // method only records the down point and clears dragging.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(tx, ty);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                t = super.onInterceptTouchEvent(ev);
                break;
        }

        return t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean t = super.onTouchEvent(event);
        int action = event.getAction();

        int tx = (int) event.getX();
        int ty = (int) event.getY();

        switch (action) {
            // Reached when no child took the down event. Returning true keeps the rest of the
            // gesture here, even when the touch lands on the dimmed area outside the panel.
            case MotionEvent.ACTION_DOWN: {
                if (isContainerHit(tx, ty)) {
                    dragging = true;

                    // A new touch stops any snap-back in progress, so the drag starts from where
                    // the panel is now.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    dragStartTop = container.getTop();
                }
                t = true;
            }
            break;
            case MotionEvent.ACTION_UP: {
                dragging = false;
                int offset = ty - touchDownPoint.y;

                Log.d("BottomSlideView", "up offset " + offset);

                // The threshold is a quarter of the panel height. With panelHeight 960, a release
                // 240 px or more below the down point hides, while 100 px scrolls back. A tap on
                // the dimmed area has offset 0, so it only scrolls the panel to where it already
                // is.
                if (offset >= panelHeight >> 2) {
                    // hide
                    hideFromDrag();
                } else {
                    // scroll the container back to its resting position
                    int finalY = getHeight() - panelHeight
                            - container.getTop();
                    // finalY is a delta, not a position: from a top 100 px below rest it is -100,
                    // scrolled over 100 ms.
                    scroller.startScroll(0, container.getTop(), 0, finalY, 100);
                    ViewCompat.postInvalidateOnAnimation(this);
                }

                t = true;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    int offset = ty - touchDownPoint.y;
                    dragContainer(container, offset);
                }
                // Move events are consumed only while a drag that began on the panel is active.
                t = dragging;
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
            }
            break;

            default:
                break;
        }

        return t;
    }

    protected void hideFromDrag() {
        hide();
    }

    /**
     * Targets below 0 go to 0 and targets from 0 up to the resting top go to the resting top, so
     * the top never lands between 0 and getHeight() - panelHeight.
     */
    private void dragContainer(View container, int offset) {
        // Offsets are measured from the down point, so dragging down gives a positive offset and a
        // larger top; nothing limits the target on that side.
        int targetY = dragStartTop + offset;
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY < getHeight() - panelHeight) {
            targetY = getHeight() - panelHeight;
        }

        setContainerTop(container, targetY);
    }

    @SuppressLint("NewApi")
    private void setContainerTop(View container, int top) {
        // Both branches keep the bottom edge fixed, so moving the top changes the panel's height
        // rather than shifting the whole panel.
        if (SET_TOP_SUPPORTED) {
            container.setTop(top);
        } else {
            container.layout(container.getLeft(), top, container.getRight(),
                    container.getBottom());
        }
    }

    /**
     * Attached only to the hide animation in hideAnimated.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (listener != null) {
                listener.onSlideStart(BottomSlideView.this);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if ( listener != null ){
                listener.onSlideEnd(BottomSlideView.this);
            }
        }
    };

    public boolean isContainerHit(int x, int y) {
        // Only direct children are tested, and the panel is the only one, so a touch on its
        // content counts as a hit on the panel.
        return container != null && container == findChildAt(x, y);
    }

    public View findChildAt(int x, int y) {
        final int count = getChildCount();
        View child;

        // Walks from the last child down, so the topmost child in drawing order wins where
        // children overlap; coordinates are in this view's own space.
        for (int i = count - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }

        return null;
    }
}

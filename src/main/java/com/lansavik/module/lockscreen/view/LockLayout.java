/*
 * Hosts the lock-screen elements, placing each child at the coordinates and gravity held in its
 * LockLayout$LayoutParams, and turns touch gestures into swipe feedback, unlock or reset.
 * onMeasure needs an exact size and records each child's measured size in its params; onLayout
 * reads those sizes to position children and stores their final corners for dragging.
 * onInterceptTouchEvent leaves touches to children unless an upward, mostly vertical drag starts
 * on a notification scrolled to its bottom; onTouchEvent then tracks the touched element, moves
 * content or element, and unlocks or resets on release. Both handlers share the down point,
 * touched view, swipe flag and velocity tracker.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.lansavik.R;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.action.ExitKeyAction;
import com.lansavik.module.lockscreen.action.LockController;
import com.lansavik.module.lockscreen.action.LockResetController;
import com.lansavik.module.lockscreen.action.SwipeProgressAction;
import com.lansavik.module.lockscreen.action.TipController;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.ITouchElement;
import com.lansavik.module.lockscreen.bean.element.LockShortcut;

import java.lang.ref.WeakReference;

/**
 * lock layout
 */
public class LockLayout extends ViewGroup {

    /**
     * Reused for hit testing child views.
     */
    private Rect hitRect = new Rect();

    /**
     * View whose element is under the finger, chosen on a down or on an intercepted drag; cleared
     * on release.
     */
    private LockView touchedView;
    /**
     * Set on the first move over a touch element; it drives the touch-mode checks and the release
     * task.
     */
    private ITouchElement touchedElement;

    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * Duration in ms of the animated scroll back in resetScroll.
     */
    private int scrollDuration = 800;

    /**
     * Largest height any layout pass has given this view; a smaller later height triggers the
     * listener.
     */
    private int maxLayoutHeight = 0;
    private OnLayoutHeightChangeListener layoutHeightListener;
    /**
     * Bounds from the latest onLayout, used by layoutChild for the parent size.
     */
    private Rect layoutBounds = new Rect();
    /**
     * Held weakly so this layout does not keep the activity from being collected.
     */
    private WeakReference<LockScreenActivity> keyguardActivityRef;

    private ScrollerCompat scroller;
    LockNotification activeNotification = null;
    private VelocityTracker velocityTracker;

    /**
     * True once a drag has passed both swipe thresholds of the touched element; on release it
     * decides the unlock.
     */
    private boolean swiping = false;

    private GestureHelper gestureHelper;

    public LockLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Returns the spec size and throws IllegalStateException for AT_MOST or UNSPECIFIED specs, so
     * the parent must give this layout a fixed size.
     */
    private int resolveExactSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            //throw an IllegalStateException if the layout is used without EXACTLY mode
            throw new IllegalStateException("CellLayout can only be used in EXACTLY mode.");
        }
    }

    private void init(Context context, AttributeSet attrs) {
        ModuleInjector.inject(this);
        // The bounce interpolator shapes the scroll back started by resetScroll.
        scroller = ScrollerCompat.create(context, new BounceInterpolator());
        gestureHelper = new GestureHelper(context, this);
        setBackgroundResource(android.R.color.black);
    }

    private void measureChild(View view) {
        // Throws ClassCastException when a child carries another kind of layout params.
        LockLayout$LayoutParams lp = (LockLayout$LayoutParams) view.getLayoutParams();
        // A MATCH_PARENT or WRAP_CONTENT dimension gets the parent's size as an AT_MOST limit.
        // A non-negative value is passed as an EXACTLY size.
        view.measure(
                lp.width >= 0 ?
                        MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) :
                        MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST),
                lp.height >= 0 ?
                        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) :
                        MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST)
        );

        // Stores the measured size for layoutChild, which reads it instead of the child's measured
        // width and height.
        lp.setElementSize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }


    private LockView findViewAt(int x, int y) {
        final int count = this.getChildCount();

        // Scans from the last child, which draws on top, so the topmost of several overlapping
        // children is found.
        for (int i = count - 1; i >= 0; --i) {
            View child = getChildAt(i);

            // A LockView child is matched only when its element is a touch element.
            if (!(child instanceof LockView) || ((LockView) child).getElement() instanceof ITouchElement) {

                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return (LockView) child;
                }
            }

        }

        return null;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: a first pass at 1920 px sets the maximum; a later pass at 1800 px calls the
        // listener, and every following pass calls it again while the height stays below 1920.
        int layoutHeight = b - t;
        if (layoutHeight > maxLayoutHeight) {
            maxLayoutHeight = layoutHeight;
        }
        if (maxLayoutHeight > layoutHeight) {
            if (layoutHeightListener != null) {
                layoutHeightListener.onLayoutHeightChanged();
            }
        }

        // Saved before the child loop because layoutChild reads the parent size from it.
        layoutBounds.set(l, t, r, b);
        //left top right bottom


        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);

            layoutChild(child);
        }
    }


    private void layoutChild(View child) {


        // Requires every child to be a LockView; the cast throws otherwise.
        LockLayout$LayoutParams lp = ((LockView) child).getLockLayoutParams();

        int cw = lp.elementWidth;
        int ch = lp.elementHeight;

        int parentWidth = layoutBounds.right - layoutBounds.left;
        int parentHeight = layoutBounds.bottom - layoutBounds.top;
        // When the layout is taller than the screen height from DisplayHelper, only the child
        // height is scaled up in proportion: 300 px on an 1800 px screen in a 1920 px layout
        // becomes 320 px.
        float w = DisplayHelper.getScreenHeight();
        if (w < parentHeight) {
            ch = (int) ((ch / w) * parentHeight);
        }

        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        int gravity = lp.gravity;

        // Gravity bit 4 anchors to the right edge and bit 8 to the bottom; bits 0x10 and 0x20
        // centre on each axis and take precedence over the edge bits.
        boolean hGravity = (gravity & 4) == 4;
        boolean vGravity = (gravity & 8) == 8;

        boolean hCenterGravity = (gravity & 0x10) == 0x10;
        boolean vCenterGravity = (gravity & 0x20) == 0x20;

        if (hCenterGravity) {
            l = (parentWidth >> 1) - (cw >> 1);
            r = l + cw;
        } else {
            if (hGravity) {
                // With the right bit set, x is the distance from the right edge: parentWidth 1080,
                // x 40 and width 200 give right 1040 and left 840.
                r = parentWidth - (lp.x);
                l = r - cw;
            } else {
                l = lp.x;
                r = l + cw;
            }
        }

        if (vCenterGravity) {
            t = (parentHeight >> 1) - (ch >> 1);
            b = t + ch;
        } else {
            // offsetTop is added to y for both the top and the bottom anchor.
            int offset = 0;
            if (lp.offsetTop != 0) {
                offset = lp.offsetTop;
            }

            if (vGravity) {
                b = parentHeight - (offset + lp.y);
                t = b - ch;
            } else {
                t = offset + lp.y;
                b = t + ch;
            }

        }

        child.layout(l, t, r, b);
        // Records the laid-out corner so moveElement can drag relative to it; the next layout pass
        // puts the child back here.
        lp.setOffset(l, t);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveExactSize(widthMeasureSpec);
        int height = resolveExactSize(heightMeasureSpec);
        // Own size is set before the children are measured because measureChild reads
        // getMeasuredWidth and getMeasuredHeight as the AT_MOST limit.
        this.setMeasuredDimension(width, height);

        final int count = this.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            measureChild(child);
        }
    }


    /**
     * Intercept touch event to determine if we have to pass the event
     * to children or intercept it ourselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The result is true only when an up or cancel arrives mid-swipe or a move hands the drag
        // over; once true, the rest of the gesture goes to onTouchEvent.
        boolean isFullyDragged = false;
        boolean shouldPeek = false;
        // The tracker is shared with onTouchEvent and is cleared when a new gesture starts.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                // Only a down on a notification lets a later move be intercepted; shouldPeek stays
                // false so children still receive the down.
                activeNotification = findNotificationAt((int) x, (int) y);

                shouldPeek = false;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Outside a swipe the touched state is dropped here, since onTouchEvent may never
                // see this release.
                if (!swiping) {
                    touchedView = null;
                    touchedElement = null;
                } else {
                    // keep the event while a swipe is in progress
                    shouldPeek = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int yDiff = (int) (y - downY);
                int xDiff = (int) (x - downX);

                // Treats the drag as vertical when its vertical distance exceeds twice the
                // horizontal one plus one: xDiff 10 and yDiff -30 gives 30 > 22.
                if (activeNotification != null && Math.abs(yDiff) > (2 * (Math.abs(xDiff) + 1))) {
                    // Only an upward drag on a notification already scrolled to its bottom is
                    // taken over; other drags stay with the notification.
                    if (yDiff < 0 && activeNotification.isScrolledToBottom()) {
                        isFullyDragged = true;
                        // Moves the down point here so the offsets onTouchEvent computes start at
                        // the moment of takeover rather than at the original down.
                        downX = x;
                        downY = y;
                        lastX = x;
                        lastY = y;

                        // Repeats the steps of the down branch in onTouchEvent, since that handler
                        // gets no down for this gesture.
                        touchedView = findViewAt((int) x, (int) y);
                        if (touchedView != null) {
                            shouldPeek = true;
                        }
                        if (shouldPeek) {
                            if (!scroller.isFinished()) {
                                // if user action has stopped the keyguard animation,
                                // we have to abort the animation
                                scroller.abortAnimation();
                            }
                        }

                        if (touchedView != null) {
                            touchedView.getElement().setTouched(true);
                        }

                    } else {
                        shouldPeek = false;
                        isFullyDragged = false;
                    }
                    Logger.getInstance().debug("myth offset" + yDiff);
                } else {
                    isFullyDragged = false;
                }
                break;
        }

        Logger.getInstance().debug("myth" + isFullyDragged + event);

        // Non-short-circuit OR; either flag alone takes the gesture from the children.
        return shouldPeek | isFullyDragged;
    }

    /**
     * Find the notification view at position (x,y)
     *
     * @return the view at position (x,y)
     */
    private LockNotification findNotificationAt(int x, int y) {
        final int count = this.getChildCount();
        // Last child first, so the topmost notification under the point is chosen.
        for (int i = count - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child instanceof LockNotification) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    Logger.getInstance().debug("myth findNotificationView");
                    return (LockNotification) child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Logger.getInstance().debug("myth" + event);
        boolean shouldPeek = true;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                downX = x;
                downY = y;
                lastX = x;
                lastY = y;

                // A down on no touchable child makes this method return false, so the framework
                // does not deliver the rest of that gesture here.
                touchedView = findViewAt((int) x, (int) y);
                if (touchedView != null) {
                    shouldPeek = true;
                } else {
                    shouldPeek = false;
                }

                if (shouldPeek) {
                    // A new touch stops any scroll-back animation still running from resetScroll.
                    if (!scroller.isFinished()) {
                        // if user action has stopped the keyguard animation,
                        // we have to abort the animation
                        scroller.abortAnimation();
                    }
                }

                if (touchedView != null) {
                    touchedView.getElement().setTouched(true);


                    // A shortcut element shows a tip as soon as it is touched.
                    if (touchedView.getElement() instanceof LockShortcut) {

                        TipController.getInstance().setText(getResources().getString(R.string.camera_swiped_tip)).show();
                    }


                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                shouldPeek = true;

                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per 10 ms, capped at 10 in either direction, so the -8
                // threshold below means an upward fling faster than 800 px per second.
                velocityTracker.computeCurrentVelocity(10, 10);

                if (touchedView != null) {

                    touchedView.getElement().setTouched(false);

                    final View target = touchedView.getView();
                    if (target != null) {
                        if (touchedElement != null) {

                            if (swiping) {
                                final ITouchElement element = touchedElement;
                                // Hands the swiped element to a release task queued on its own
                                // view.
                                target.post(new TouchReleaseTask(this, element));
                            }
                        }
                    }
                }

                // Reads as swiping or a fast upward fling; either one unlocks unless the activity
                // is gone or already unlocked, and any other release resets the lock screen.
                if (swiping || !swiping && velocityTracker.getYVelocity() < -8.0f) {

                    if (getKeyguardActivity() != null && !getKeyguardActivity().isUnlocked()) {
                        LockController.getInstance().unlock();

                        getKeyguardActivity().unlock(true);
                    }

                } else {
                    if (getKeyguardActivity() != null && !getKeyguardActivity().isUnlocked()) {

                        LockResetController.getInstance().reset();
                    }
                }

                // Clears all gesture state and returns the tracker to its pool; the next event
                // obtains a new one.
                shouldPeek = true;
                touchedView = null;
                touchedElement = null;
                swiping = false;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchedView != null) {
                    View child = touchedView.getView();

                    IElement tag = touchedView.getElement();

                    if (tag instanceof ITouchElement) {
                        ITouchElement touchElement = (ITouchElement) tag;

                        touchedElement = touchElement;

                        // Offsets are measured from the down point, or from the takeover point
                        // when the intercept handed this drag over.
                        int xDiff = (int) (x - downX);
                        int yDiff = (int) (y - downY);

                        int swipeWidth = touchElement.getSwipeWidth();
                        int swipeHeight = touchElement.getSwipeHeight();
                        int swipeTop = touchElement.getSwipeTop();
                        int swipeLeft = touchElement.getSwipeLeft();

                        // The swipe sizes are signed thresholds: an axis matches when the drag has
                        // the same sign or either value is zero, and passes when its distance
                        // reaches the threshold's magnitude. With swipeWidth 0, swipeHeight -300,
                        // xDiff 15 and yDiff -320 both axes pass and swiping becomes true.
                        boolean isX = (xDiff * swipeWidth) >= 0;
                        boolean isY = (yDiff * swipeHeight) >= 0;
                        boolean allowX = isX && Math.abs(xDiff) >= Math.abs(swipeWidth);
                        boolean allowY = isY && Math.abs(yDiff) >= Math.abs(swipeHeight);

                        swiping = allowX & allowY;

                        // Zeroes the offset on an axis with no threshold or a drag the wrong way,
                        // so the element follows the finger only in its allowed direction.
                        if (swipeWidth == 0 || !isX) {
                            xDiff = 0;
                        }

                        int offsetY = yDiff;
                        if (swipeHeight == 0 || !isY) {
                            offsetY = 0;
                        }


                        // Mode 1 scrolls the whole content with the finger; mode 3 moves only the
                        // touched element.
                        if (isActiveTouch()) {
                            moveContentTo(-xDiff, -offsetY);
                        } else if (isSwipeTouch()) {
                            moveElement(xDiff, offsetY, touchedView);
                        }


                        if (getKeyguardActivity() != null && !getKeyguardActivity().isUnlocked()) {

                            // Progress is reported for upward drags only, as a fraction of
                            // swipeHeight capped at 1: yDiff -150 against -300 gives 0.5, and a
                            // zero swipeHeight divides to infinity and reports 1.
                            if (yDiff < 0) {

                                float percent = Math.abs(yDiff / (float) swipeHeight);
                                if (percent > 1) {
                                    percent = 1;
                                }

                                new SwipeProgressAction(percent).perform();
                            }

                        }

                    }
                }
                break;
            default:
                break;
        }

        return shouldPeek;
    }

    /**
     * 移动view容器的位置
     */
    public void moveContentTo(int x, int y) {
        // Scroll values are the negated drag, so scrolling to (-10, -20) shows the content shifted
        // 10 px right and 20 px down.
        scrollTo(x, y);
        invalidate();
    }


    /**
     * 移动view的位置
     */
    public void moveElement(int xDiff, int yDiff, LockView lockView) {
        if (lockView != null) {
            View target = lockView.getView();
            LockLayout$LayoutParams lp = (LockLayout$LayoutParams) target.getLayoutParams();
            int w = target.getWidth();
            int h = target.getHeight();

            // The position is taken from the corner stored at layout time, so each move replaces
            // the last one instead of adding to it.
            int l = lp.offsetX + xDiff;
            int t = lp.offsetY + yDiff;
            target.layout(l, t, l + w, t + h);
        }
    }

    /**
     * Scroller滑动
     */
    public void resetScroll(boolean speed) {
        int oldScrollX = getScrollX();
        int oldScrollY = getScrollY();

        // Does nothing when the content is already at the origin.
        if (oldScrollX != 0 || oldScrollY != 0) {
            if (speed) {
                // With speed set, animates back over scrollDuration and lets computeScroll step it
                // each frame; without it, jumps back at once.
                scroller.startScroll(oldScrollX, oldScrollY, -oldScrollX, -oldScrollY, scrollDuration);
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                scrollTo(0, 0);
                invalidate();
            }
        }
    }


    @Override
    public void computeScroll() {
        // Steps the scroller while it runs; only after it has finished does the gesture helper get
        // a chance to scroll.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (gestureHelper.computeScroll()) {
            return;
        }
    }


    public boolean isActiveTouch() {
        return touchedElement != null && touchedElement.getTouchMode() == 1;
    }


    public boolean isSwipeTouch() {
        return touchedElement != null && touchedElement.getTouchMode() == 3;
    }

    public void setup(LockScreenActivity activity) {
        keyguardActivityRef = new WeakReference<LockScreenActivity>(activity);
    }

    public LockScreenActivity getKeyguardActivity() {
        // Null before setup is called or after the activity has been collected.
        if (keyguardActivityRef != null) {
            return keyguardActivityRef.get();
        }

        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Logger.getInstance().debug("myth" + event.getAction());
        boolean handled = true;
        switch (keyCode) {
            //击回退键不处理.
            case KeyEvent.KEYCODE_BACK:
                // Back runs the exit action and an unlock only on key up, yet returns false for
                // both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    new ExitKeyAction().perform();
                    if (LockScreenActivity.getInstance() != null) {
                        LockScreenActivity.getInstance().unlock(false);
                    }
                }
                handled = false;
                break;
            // These keys are consumed here and never reach children.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                //其他按键不处理
                handled = true;
                break;

            default:
                // Any other key follows the normal dispatch to the focused child.
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }


    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    public void setOnLayoutHeightChangeListener(OnLayoutHeightChangeListener lis) {
        layoutHeightListener = lis;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Returns the tracker to its pool if a gesture was still open when the view left the
        // window.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

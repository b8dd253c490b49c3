/*
 * Base for lock-screen elements that take touch input. It stores a touch point and its width and
 * height, a slop value, a swipe rectangle and a touch mode behind the ITouchElement getters. The
 * class only holds these values; none of its methods read them to handle touches.
 */
package com.lansavik.module.lockscreen.bean.element;

/**
 * 有触摸属性的元素
 */
public abstract class TouchElement extends LockElement implements ITouchElement {

    /**
     * targetX and targetY hold the touch point, limitX and limitY its width and height, and
     * threshold the slop. All are 0 until set.
     */
    private int targetX;
    private int targetY;
    private int limitX;
    private int limitY;
    private int threshold;

    protected TouchElement() {
    }

    /**
     * Sets only the touch point. Size, slop, swipe area and mode stay 0.
     */
    public TouchElement(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    @Override
    public void setTouchX(int x) {
        this.targetX = x;
    }

    @Override
    public int getTouchX() {
        return targetX;
    }

    @Override
    public void setTouchY(int y) {
        this.targetY = y;
    }

    @Override
    public int getTouchY() {
        return targetY;
    }

    @Override
    public void setTouchWidth(int x) {
        this.limitX = x;
    }

    @Override
    public int getTouchWidth() {
        return limitX;
    }

    @Override
    public void setTouchHeight(int y) {
        this.limitY = y;
    }

    @Override
    public int getTouchHeight() {
        return limitY;
    }

    @Override
    public void setTouchSlop(int slop) {
        this.threshold = slop;
    }

    @Override
    public int getTouchSlop() {
        return threshold;
    }

    private int swipeWidth;
    private int swipeHeight;
    private int swipeTop;
    private int swipeLeft;
    private int touchMode;

    /**
     * The swipe rectangle can only be set as a whole, through this one call, while each value has
     * its own getter.
     */
    public void setSwipe(int width, int height, int top, int left) {
        this.swipeWidth = width;
        this.swipeHeight = height;
        this.swipeTop = top;
        this.swipeLeft = left;
    }

    @Override
    public int getSwipeWidth() {
        return swipeWidth;
    }

    @Override
    public int getSwipeHeight() {
        return swipeHeight;
    }

    @Override
    public int getSwipeTop() {
        return swipeTop;
    }

    @Override
    public int getSwipeLeft() {
        return swipeLeft;
    }

    /**
     * The mode is stored as given, with no check of its range.
     */
    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    public int getTouchMode() {
        return touchMode;
    }

    /**
     * Lists only the touch point and size. Slop, swipe area and mode are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("．TouchElement{");
        sb.append("mTargetX=").append(targetX);
        sb.append(", mTargetY=").append(targetY);
        sb.append(", mLimitX=").append(limitX);
        sb.append(", mLimitY=").append(limitY);
        sb.append('}');
        return sb.toString();
    }
}

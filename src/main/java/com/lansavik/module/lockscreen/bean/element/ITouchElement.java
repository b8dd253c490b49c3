package com.lansavik.module.lockscreen.bean.element;

/**
 * Element with its own touch rectangle, separate from its drawn position and size, plus alpha and
 * touch slop.
 */
public interface ITouchElement extends IElement {
    int getTouchX();

    void setTouchX(int v);

    int getTouchY();

    void setTouchY(int v);

    int getTouchWidth();

    void setTouchWidth(int v);

    int getTouchHeight();

    void setTouchHeight(int v);

    int getTouchSlop();

    void setTouchSlop(int slop);

    /** The drag (signed, px) that completes a swipe on each axis; 0 = the axis is not used. */
    int getSwipeWidth();

    int getSwipeHeight();

    int getSwipeTop();

    int getSwipeLeft();

    /** 1 = the drag scrolls the whole layout, 3 = it moves the element. */
    int getTouchMode();
}

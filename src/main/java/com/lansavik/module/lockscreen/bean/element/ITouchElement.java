package com.lansavik.module.lockscreen.bean.element;

/**
 * Element with its own touch rectangle, separate from its drawn position and size, plus alpha and
 * touch slop.
 */
public interface ITouchElement extends IElement {
    void setAlpha(int v);

    int getTouchX();

    void setTouchX(int v);

    int getTouchY();

    void setTouchY(int v);

    int getTouchWidth();

    void setTouchWidth(int v);

    int getTouchHeight();

    void setTouchHeight(int v);

    int getTouchSlop();
}

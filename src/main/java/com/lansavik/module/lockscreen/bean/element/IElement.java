/*
 * Contract for lockscreen elements: size, position, right and top offsets and gravity for layout,
 * plus layer, priority, type, tag, the locked, active and touched state, and access to the
 * element's LockView.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.view.LockView;

public interface IElement {
    int getWidth();

    void setWidth(int v);

    /**
     * Takes an untyped host; LockShortcut registers itself as a listener when the host is a
     * LockScreenActivity.
     */
    void attachTo(Object v);

    void setLocked(boolean v);

    int getHeight();

    void setHeight(int v);

    void setActive(boolean v);

    int getPriority();

    void setLayer(int v);

    int getType();

    void setPriority(int v);

    int getCoordX();

    void setCoordX(int v);

    int getCoordY();

    void setCoordY(int v);

    LockView getView2();

    void setTag(int v);

    int getTag();

    void setTouched(boolean touched);

    int getOffsetRight();

    int getOffsetTop();

    /** Bits: 4 right, 8 bottom, 0x10 horizontal centre, 0x20 vertical centre. */
    int getGravity();
}

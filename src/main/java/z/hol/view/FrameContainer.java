/*
 * Shows one child at a time, like a view flipper. After inflation, every child is hidden and
 * stored, and setCurrentChildIndex hides the shown child, shows the chosen one and gives it focus.
 * Index 0 starts as current but stays hidden until setCurrentChildIndex is called, except in the
 * layout editor.
 */
package z.hol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container implemented viewflipper function with {@link FrameLayout}.
 */
public class FrameContainer extends FrameLayout {

    public FrameContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrameContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int childCount = 0;
    private int currentIndex = 0;
    /**
     * Holds the children present at inflation; children added later are not switched.
     */
    private View[] childViews;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        childCount = getChildCount();
        childViews = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            childViews[i] = getChildAt(i);
            childViews[i].setVisibility(View.GONE);
        }
        if (isInEditMode()) {
            setCurrentChildIndex(currentIndex);
        }
    }
    
   
    /**
     * With no children, the array is empty and this lookup throws.
     */
    public View getCurrentChildView() {
        return childViews[currentIndex];
    }

    public int getCurrentChlidIndex() {
        return currentIndex;
    }

   
    public void setCurrentChildIndex(int index) {
        // Out-of-range indices are ignored; with three children, index 3 or -1 does nothing.
        if (index < 0 || index > childCount - 1) return;
        if (index != currentIndex) {
            getCurrentChildView().setVisibility(View.GONE);
            currentIndex = index;
            getCurrentChildView().setVisibility(View.VISIBLE);
        } else if (getCurrentChildView().getVisibility() != View.VISIBLE) {
            getCurrentChildView().setVisibility(View.VISIBLE);
        }
        
        getCurrentChildView().requestFocus();
        getCurrentChildView().requestFocusFromTouch();
    }
}

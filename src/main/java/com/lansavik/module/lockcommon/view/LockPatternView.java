package com.lansavik.module.lockcommon.view;

import android.content.Context;
import android.util.AttributeSet;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The 3x3 pattern view (PatternView of the patternlock library) with the names the lock screens
 * call. Cell, DisplayMode and OnPatternListener are PatternView's nested types.
 */
public class LockPatternView extends PatternView {

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableInput() {
        setInputEnabled(true);
    }

    public void disableInput() {
        setInputEnabled(false);
    }

    /** false draws no line between the cells (stealth mode). */
    public void setmShowLine(boolean show) {
        setInStealthMode(!show);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setInputEnabled(enabled);
    }
}

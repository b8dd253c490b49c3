/*
 * Text element that styles its LockTextView. refresh finds the view and calls applyStyle. The text
 * colour comes from the theme, black for the dark style and white otherwise. Size and typeface are
 * applied only when set. The color and style fields are stored and appear in toString, but
 * applyStyle does not read them.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.graphics.Typeface;
import android.view.View;

import com.lansavik.module.lockscreen.view.LockTextView;
import com.lansavik.module.lockscreen.view.LockThemeHelper;
import com.lansavik.module.lockscreen.view.LockView;

/**
 * 文字元素
 */
public class TextElement extends LockElement {

    private int color;
    private Typeface typeface;
    private String typefaceName;
    private String style;
    private int size;
    private int alignMode;

    public void applyStyle(LockTextView view) {
        if (LockThemeHelper.isBlackStyle()) {
        	// The colour is taken only from the theme; the stored color field is ignored here.
        	view.setTextColor(0xff000000);
        } else {
        	view.setTextColor(0xffffffff);
        }

        final int textSize = getSize();
		// A size of 0, the default, keeps the view's own text size.
		if (textSize > 0) {
			view.setTextSize(textSize);
		}

        final Typeface typeface = getTypeface();
        if (typeface != null) {
			view.setTypeface(typeface);
		}
    }

    public void setStyle(String s) {
        style = s;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
        // Builds a normal-weight Typeface from the family name. Passing null clears both fields,
        // so applyStyle leaves the view's typeface as it was.
        this.typeface = typefaceName != null ? Typeface.create(typefaceName, Typeface.NORMAL) : null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(int sp) {
        this.size = sp;
    }
    
    public Typeface getTypeface() {
        return typeface;
    }

    public int getSize() {
        return size;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    /** Applies the style (and the element's text) to the view again. */
    public void reset() {
        refresh();
    }

	@Override
	public void refresh() {
		// Views that are missing or not a LockTextView are left untouched.
		LockView view = getView2();
        if (view != null) {
            View v = view.getView();
            if (v instanceof LockTextView) {
                LockTextView textView = (LockTextView) v;

                applyStyle(textView);
            }
        }
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("．TextElement{");
        sb.append("mTextColor=").append(color);
        sb.append(", mTypefaceName=").append(typefaceName);
        sb.append(", mStyle='").append(style).append('\'');
        sb.append(", mSize=").append(size);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * A text element whose text can change at runtime. The stored text, when non-null, replaces what
 * the base style put on the view.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.text.TextUtils;

import com.lansavik.module.lockscreen.view.LockTextView;

public class ChangeableTextElement extends TextElement {
    private CharSequence text;

    @Override
    public void applyStyle(LockTextView view) {
        super.applyStyle(view);
        if (text != null) {
            view.setText(text);
        }
    }

    public void setText(CharSequence text) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again skips the
        // refresh.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            refresh();
        }
    }
}

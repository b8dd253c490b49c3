/*
 * Looks up a view by id and returns it cast to whatever type the caller expects; the cast is
 * unchecked, so a mismatch fails only at the caller's assignment.
 */
package com.lansavik.baseui.util;

import android.app.Activity;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T findView(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }
    public static <T extends View> T findView(Activity parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }
}

/*
 * Callback told when something starts and handed a root ViewGroup.
 */
package com.lansavik.module.applock.data;

import android.view.ViewGroup;

public interface ViewHost {
    void onStart();
    void attachView(ViewGroup root);
}

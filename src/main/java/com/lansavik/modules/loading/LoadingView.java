/*
 * Abstract loading-layout view creator and state listener; subclasses build the view in
 * createView.
 */
package com.lansavik.modules.loading;

import android.content.Context;
import android.view.View;

import z.hol.loadingstate.LoadingStateLayout;

public abstract class LoadingView implements LoadingStateLayout.ViewCreator, LoadingStateLayout.StateListener {
    public abstract View createView(Context ctx);
}

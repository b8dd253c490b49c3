package com.velbenix.recommend.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lansavik.majorui.LoadingStateHandler;

/** Empty state of the recommend lists: shows the empty tip and leaves a tap on it to the default. */
public class EmptyStateCallback implements LoadingStateHandler.EmptyCallback {

    public EmptyStateCallback(Context context) {
    }

    @Override
    public void onEmptyShow(TextView tipView) {
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmptyHide(TextView tipView) {
    }

    @Override
    public boolean onEmptyIntercept(TextView tipView) {
        return false;
    }
}

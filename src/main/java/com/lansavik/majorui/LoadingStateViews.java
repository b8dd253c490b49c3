/*
 * Static helpers that inflate a network-error view or an empty-list view and install it on a
 * BaseLoadingStateLayout; setupLoadingView leaves the layout as it is.
 */
package com.lansavik.majorui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import z.hol.loadingstate.BaseLoadingStateLayout;

public class LoadingStateViews {

    public static void setupLoadingView(Context context, BaseLoadingStateLayout layout) {
    }

    public static void setupNetworkErrorView(Context context, BaseLoadingStateLayout layout) {
        // Inflated without a parent; the layout decides where the view goes once it is set.
        View errorView = LayoutInflater.from(context).inflate(R.layout.inc_network_error, null);
        TextView tipView = (TextView) errorView.findViewById(R.id.root_tip);
        // Treats the string resource as HTML, so its tags become styled text.
        tipView.setText(Html.fromHtml(context.getString(R.string.mj_no_connection)));
        layout.setErrorView(errorView);
    }

    public static void setupEmptyListView(Context context, BaseLoadingStateLayout layout) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.inc_list_empty, null);
        TextView tipView = (TextView) emptyView.findViewById(R.id.empty_tip);
        layout.setEmptyView(emptyView);
    }
}

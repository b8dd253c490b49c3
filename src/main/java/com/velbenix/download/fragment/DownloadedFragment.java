/*
 * Shows the completed download tasks held by the host DownloadManagerActivity in a list that has
 * loading, empty and network-error states. onViewReady sets up the list view and wires in the
 * download module's state listener. onActivityCreated then registers a package-change receiver,
 * takes the activity's TaskLists and binds a DownloadListAdapter over the completed tasks. Package
 * events and refresh() both only redraw the adapter. onDestroyView unregisters the receiver and
 * the adapter's observer, undoing the registrations made in onActivityCreated.
 */
package com.velbenix.download.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.modules.download.DownloadModule;
import com.lansavik.modules.download.DownloadStateListener;
import com.lansavik.shua.receiver.PackageChangeReceiver;
import com.velbenix.download.DownloadManagerActivity;
import com.velbenix.download.R;
import com.velbenix.download.adapter.DownloadListAdapter;
import com.velbenix.download.adapter.Refreshable;

import org.apache.http.Header;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.ListViewWithLoadingState;

public class DownloadedFragment extends MajorFragment implements PackageChangeReceiver.PackageChangeListener,
        Refreshable, LoadingStateLayout.OnReloadListener {
    private PackageChangeReceiver dataLoader;
    private ListViewWithLoadingState listView;
    private DownloadStateListener stateListener;
    private DownloadManagerActivity.TaskLists downloadData;
    private DownloadListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.dw__layout_fragment;
    }

    @Override
    protected void onViewReady() {
        // The state listener may be null; createEmptyView and onReload are only reached through
        // null checks, while setOnStateChangedListener receives it as is.
        DownloadModule module = (DownloadModule) ModuleInjector.getModule("download", DownloadModule.class);
        stateListener = module.getStateListener();
        listView = (ListViewWithLoadingState) findView(R.id.loading_list);

        LoadingStateViews.setupLoadingView(getActivity(), listView);
        LoadingStateViews.setupNetworkErrorView(getActivity(), listView);
        if (stateListener != null) {
            listView.setEmptyView(stateListener.createEmptyView(getActivity()));
        }
        listView.setOnStateChangedListener(stateListener);
        listView.setReloadingListener(this);
        listView.setEmptyText(getText(R.string.dw__empty_download));
        View list = listView.getDataView();
        if (list instanceof ListView) {
            ListView lv = (ListView) list;
            // The divider is transparent (color 0) and 8 dp tall, converted to pixels with the
            // screen density: at density 2.0 the gap is (int)(8 * 2.0) = 16 px.
            float d = getResources().getDisplayMetrics().density;
            lv.setDivider(new ColorDrawable(0));
            lv.setDividerHeight((int) (8 * d));
        }
    }

    @Override
    protected void onLoadData() {
        // The lists come from the activity's TaskLists in onActivityCreated.
    }

    @Override
    public void onReload() {
        if (stateListener != null) {
            stateListener.onReload();
        }
    }

    @Override
    public void onEmptyAction() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DownloadManagerActivity) {
            Intent intent = ((DownloadManagerActivity) activity).getEmptyIntent();
            if (intent != null) {
                activity.startActivity(intent);
                closeActivity();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here so it pairs with the unregister in onDestroyView; initManager must run
        // before setupAdapter because the adapter is built from downloadData.
        dataLoader = new PackageChangeReceiver(getActivity());
        dataLoader.setListener(this);
        dataLoader.register();

        initManager();
        setupAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dataLoader.unregister();

        if (adapter != null) {
            adapter.unregisterObserver();
        }
    }

    @Override
    public void onSuccess(int statusCode, int errorCode, Header[] headers, HttpResult result) {

    }

    @Override
    public void onPackageEvent(String packageData, Intent intent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initManager() {
        // The task lists are already in memory, so the loading state is shown and replaced by the
        // data state within the same call.
        listView.showLoading();
        FragmentActivity activity = getActivity();
        if (activity instanceof DownloadManagerActivity) {
            downloadData = ((DownloadManagerActivity) activity).getTaskLists();
        }
        listView.showData();
    }

    private void setupAdapter() {
        // Reads downloadData directly, so the host is expected to be a DownloadManagerActivity;
        // the observer registered here is released in onDestroyView.
        adapter = new DownloadListAdapter(getActivity(), downloadData.getCompletedTasks());
        listView.setAdapter(adapter);
        adapter.registerObserver();
    }


    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the in-progress download tasks from the host DownloadManagerActivity's TaskLists, using
 * the same list, divider, empty-view and reload wiring as the completed-downloads screen.
 * onViewReady sets up the loading-state list. onActivityCreated fetches the task lists and binds a
 * DownloadListAdapter2 over the downloading tasks, and onDestroyView unregisters that adapter.
 * Unlike the completed list it listens for no package changes, so the rows are redrawn only
 * through refresh().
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
import com.lansavik.modules.download.DownloadStateListener;
import com.lansavik.modules.download.DownloadModule;
import com.velbenix.download.DownloadManagerActivity;
import com.velbenix.download.R;
import com.velbenix.download.adapter.DownloadListAdapter2;
import com.velbenix.download.adapter.Refreshable;

import org.apache.http.Header;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.ListViewWithLoadingState;

public class DownloadingFragment extends MajorFragment implements Refreshable, LoadingStateLayout.OnReloadListener {

    private DownloadStateListener stateListener;
    private ListViewWithLoadingState listView;
    private DownloadManagerActivity.TaskLists downloadData;
    private DownloadListAdapter2 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.dw__layout_fragment;
    }

    @Override
    protected void onViewReady() {
        DownloadModule module = (DownloadModule) ModuleInjector.getModule("download", DownloadModule.class);
        // May be null; createEmptyView and onReload are only reached through null checks, while
        // the listener is attached for state changes regardless.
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
            // Gives an 8 dp transparent gap between rows, for example (int)(8 * 3.0) = 24 px at
            // density 3.0.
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
        // Does nothing unless the host activity offers an empty intent; when it does, that screen
        // is opened and this activity closed.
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
        // Order matters here: setupAdapter reads downloadData, which initManager fills from the
        // activity.
        initManager();
        setupAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.unregister();
        }
    }

    @Override
    public void onSuccess(int statusCode, int errorCode, Header[] headers, HttpResult result) {

    }

    private void initManager() {
        // showData follows showLoading immediately because getTaskLists returns lists the activity
        // already holds.
        listView.showLoading();
        FragmentActivity activity = getActivity();
        if (activity instanceof DownloadManagerActivity) {
            downloadData = ((DownloadManagerActivity) activity).getTaskLists();
        }
        listView.showData();
    }

    private void setupAdapter() {
        // downloadData must be set, so the host has to be a DownloadManagerActivity; the register
        // call here is matched by unregister in onDestroyView.
        adapter = new DownloadListAdapter2(getActivity(), downloadData.getDownloadingTasks());
        listView.setAdapter(adapter);
        adapter.register();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

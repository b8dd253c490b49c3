/*
 * Lists the advanced features as a vertical RecyclerView of icon, title and summary rows and opens
 * the matching screen when a row is tapped. onLoadData looks up the RecyclerView, and onLazyLoad
 * builds the rows and attaches the adapter, so onLazyLoad needs onLoadData to have run first.
 * setAutoShow(true) makes onActivityCreated call onLazyLoad straight away. Rows are FeatureItem
 * values, and FeatureViewHolder picks the screen to open from each item's icon resource.
 */
package com.lansavik.onelocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.intruder.CameraHelper;
import com.lansavik.module.applock.ui.ProUpgradeLauncher;
import com.lansavik.module.applock.ui.activity.LockScreenSettingActivity;
import com.lansavik.onelocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This tab list major feature, like privacy mode, fake lock, and everything for advance
 */
public class AdvanceFragment extends MajorFragment {

    private RecyclerView recyclerView;
    private FeatureAdapter adapter;
    /**
     * When false, onActivityCreated builds nothing and the list stays empty until onLazyLoad is
     * called some other way; AdvanceMoreActivity sets it to true before adding the fragment.
     */
    private boolean autoShow = false;

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_advance;
    }

    @Override
    protected void onLoadData() {
        recyclerView = (RecyclerView) ViewFinder.findView(getRootView(), R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(autoShow){
            onLazyLoad();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Three rows are always added in a fixed order; the intruder row is added fourth only when
        // a front camera is found, so the list holds three or four rows.
        List<FeatureItem> items = new ArrayList<>(4);
        items.add(new FeatureItem(R.drawable.ic_adv_lock_screen, R.string.title_lockscreen, R.string.adv_lock_screen_summary));
        items.add(new FeatureItem(R.drawable.ic_adv_hide_launcher, R.string.adv_privacy_mode, R.string.adv_privacy_mode_summary));
        items.add(new FeatureItem(R.drawable.ic_adv_fake_lock, R.string.adv_fake_lock, R.string.adv_fake_lock_summary));
        //check if support front camera. if support, offer intruder feature.
        int cameraId = CameraHelper.getFrontCameraId(getContext());
        // A value of -1 means no front camera was found, so the intruder row is left out.
        if(cameraId != -1) {
            items.add(new FeatureItem(R.drawable.ic_adv_intruder, R.string.adv_intruder, R.string.adv_intruder_summary));
        }

        adapter = new FeatureAdapter(getActivity(), items);
        // Each call creates a new adapter and layout manager, so running onLazyLoad again rebuilds
        // the list instead of adding to it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Casts both its items and its holders, so every item it is given must be a FeatureItem, and
     * every holder it binds must come from createHolder.
     */
    private class FeatureAdapter extends BaseRecyclerAdapter {

        public FeatureAdapter(Context context, List<FeatureItem> data) {
            super(context, data);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FeatureViewHolder) holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FeatureViewHolder createHolder(ViewGroup parent, int viewType) {
            return new FeatureViewHolder(inflater.inflate(R.layout.item_advance_feature, parent, false));
        }

        /**
         * The item at this position supplies the icon drawable and the title and summary string
         * resources.
         */
        public void bindHolder(FeatureViewHolder holder, int realPostion) {
            FeatureItem item = (FeatureItem) items.get(realPostion);
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setText(item.titleRes);
            holder.summaryView.setText(item.summaryRes);
        }
    }

    private class FeatureViewHolder extends BaseViewHolder implements View.OnClickListener{

        ImageView iconView;
        TextView titleView;
        TextView summaryView;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) ViewFinder.findView(itemView, R.id.icon);
            titleView = (TextView) ViewFinder.findView(itemView, R.id.title);
            summaryView = (TextView) ViewFinder.findView(itemView, R.id.summary);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned when the holder is no longer tied to a row, for example
            // while a layout is still pending after a data change, so the click is dropped.
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION)
                return;
            FeatureItem item = (FeatureItem) adapter.getItem(position);
            if(item != null){
                // Items are told apart by icon resource, so each feature needs a distinct icon.
                switch (item.iconRes){
                    case R.drawable.ic_adv_lock_screen:
                        Intent intent =new Intent(getActivity(), LockScreenSettingActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.ic_adv_fake_lock:
                        ProUpgradeLauncher.openFakeLock(getActivity());
                        break;
                    case R.drawable.ic_adv_intruder:
                        ProUpgradeLauncher.openIntruder(getActivity());
                        break;
                    case R.drawable.ic_adv_hide_launcher:
                        ProUpgradeLauncher.openPrivacyMode(getActivity());
                        break;
                }
            }
        }
    }

    /**
     * Holds three resource ids; iconRes also serves as the key that onClick switches on.
     */
    private class FeatureItem{
        int iconRes;
        int titleRes;
        int summaryRes;

        public FeatureItem(int iconRes, int titleRes, int summaryRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
        }
    }
}

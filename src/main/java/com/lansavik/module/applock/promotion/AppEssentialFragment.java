/*
 * Hosts two AppChildFragment pages, top apps and top games, in a ViewPager with an underline
 * indicator and a RadioGroup that TabSync keeps in step with the pager. onLoadData binds the views
 * and then builds the tabs, and each child's arguments come from buildArgs keyed by tab id. Each
 * tab change is reported to analytics with the selected tab id.
 */
package com.lansavik.module.applock.promotion;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.tab.TabSync;
import com.lansavik.majorui.adapter.TabPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class AppEssentialFragment extends MajorFragment implements TabSync.OnTabChangeListener {

    private RadioGroup tabGroup;
    private ViewPager pager;
    private UnderlinePageIndicator indicator;

    private TabPagerAdapter pagerAdapter;
    private TabSync tabSync;


    @Override
    protected int getLayoutId() {
        return R.layout.layout_app_essential;
    }

    @Override
    protected void onLoadData() {
        setTitleRes(R.string.rec_app_main_title);
        this.tabGroup = (RadioGroup) findView(R.id.tab_group);
        this.pager = (ViewPager) findView(R.id.pager);
        this.indicator = (UnderlinePageIndicator) findView(R.id.indicator);

        // initial essential tabs
        setupTabs();
    }

    private void setupTabs() {
        // The child fragment manager ties the pages to this fragment's lifecycle.
        FragmentManager fm = getChildFragmentManager();
        pagerAdapter = new TabPagerAdapter(fm, this.getContext());

        // build the tab pager UI
        pagerAdapter.addTab("tab_top_app", new AppChildFragment(), "tab_top_app", buildArgs("tab_top_app"));
        pagerAdapter.addTab("tab_top_game", new AppChildFragment(), "tab_top_game", buildArgs("tab_top_game"));

        // binding pager adapter to pager
        pager.setAdapter(pagerAdapter);

        // bind indicator to pager
        indicator.setViewPager(pager);

        // setup tab on change listener
        this.tabSync = new TabSync(this.tabGroup, this.pager, this);
    }

    /**
     * An unknown tab id returns an empty Bundle, so the child gets a null app_type, app_class -1
     * and download_from 0.
     */
    private Bundle buildArgs(String tabId) {
        Bundle params = new Bundle();
        if ("tab_top_app".equals(tabId)) {
            params.putString("app_type", "onelocker_neces_apptop");
            params.putInt("app_class", 0);
            params.putInt("download_from", 13);
        } else if ("tab_top_game".equals(tabId)) {
            params.putString("app_type", "onelocker_neces_gametop");
            params.putInt("app_class", 1);
            params.putInt("download_from", 14);
        }
        return params;
    }

    @Override
    public void onTabChanged(RadioGroup group, int currentPosition, int selectedTabId) {
        // The selected tab id is sent as a string under the "essential" label.
        ProxyHolder.getInstance(AnalyticsEvents.class).track(String.valueOf(selectedTabId), "essential");
    }
}

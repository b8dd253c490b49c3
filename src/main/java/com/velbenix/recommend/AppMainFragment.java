/*
 * Hosts three tabs of promoted-app lists in a ViewPager, each an AppFragment whose arguments tell
 * it which list to request. onLoadData sets the title and finds the radio group, pager and
 * underline indicator. It then fills a TabPagerAdapter, links the indicator, and creates a TabSync
 * that ties the radio group to the pages. Each tab change is reported to the recommend statistics
 * proxy.
 */
package com.velbenix.recommend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.lansavik.tab.TabSync;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.modules.recommend.RecommendStat;
import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.majorui.adapter.TabPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class AppMainFragment extends MajorFragment {
    private RadioGroup tabGroup;
    private ViewPager pager;
    private UnderlinePageIndicator indicator;

    private TabSync tabHelper;
    private TabPagerAdapter tabAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.rec_layout_app_main;
    }

    @Override
    protected void onLoadData() {
        setTitleRes(R.string.rec_app_main_title);

        tabGroup = (RadioGroup) findView(R.id.tab_group);
        pager = (ViewPager) findView(R.id.pager);
        indicator = (UnderlinePageIndicator) findView(R.id.indicator);

        initTabs();
    }

    private void initTabs() {
        // Uses the child fragment manager so the tab fragments belong to this fragment rather than
        // to the activity.
        FragmentManager fm = getChildFragmentManager();
        tabAdapter = new TabPagerAdapter(fm, getContext());
        tabAdapter.addTab("tab_feature", AppFragment.class, buildTabArgs("tab_feature"));
        tabAdapter.addTab("tab_top_app", AppFragment.class, buildTabArgs("tab_top_app"));
        tabAdapter.addTab("tab_top_game", AppFragment.class, buildTabArgs("tab_top_game"));
        pager.setAdapter(tabAdapter);
        indicator.setViewPager(pager);

        tabHelper = new TabSync(tabGroup, pager, tabChangeListener);
    }

    private TabSync.OnTabChangeListener tabChangeListener = new TabSync.OnTabChangeListener() {
        @Override
        public void onTabChanged(RadioGroup group, int position, int id) {
            RecommendStat module = ProxyHolder.getInstance(RecommendStat.class);
            // The tab position is sent as text, so position 2 is tracked as "2" under the same
            // event name for every tab.
            module.trackEvent(String.valueOf(position), "essential_software");
        }
    };

    private Bundle buildTabArgs(String tab) {
        // An unrecognised tab name gets an empty bundle, so AppFragment falls back to its
        // defaults; none of the three tabs sets a title, so AppFragment leaves the title
        // unchanged.
        Bundle bundle = new Bundle();
        if ("tab_feature".equals(tab)) {
            bundle.putString("app_type", "rootmb_featured");
            bundle.putInt("app_class", -1);
            bundle.putInt("download_from", 9);
        } else if ("tab_top_app".equals(tab)) {
            bundle.putString("app_type", "rootmb_topapp");
            bundle.putInt("app_class", 0);
            bundle.putInt("download_from", 10);
        } else if ("tab_top_game".equals(tab)) {
            bundle.putString("app_type", "rootmb_topgame");
            bundle.putInt("app_class", 1);
            bundle.putInt("download_from", 11);
        }
        return bundle;
    }
}

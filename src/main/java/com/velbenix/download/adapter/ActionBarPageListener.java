/*
 * Mirrors ViewPager page changes onto an ActionBar by selecting the navigation item whose index
 * equals the newly selected page. Every page callback is also passed on to an optional second
 * listener held in delegate, when one is present.
 */
package com.velbenix.download.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

/**
 * 页面切换时同步 ActionBar 的导航项
 */
public class ActionBarPageListener implements ViewPager.OnPageChangeListener {

    private ActionBar actionBar;
    private ViewPager.OnPageChangeListener delegate;

    public ActionBarPageListener(ActionBar bar)
    {
        this.actionBar = bar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {
        if (delegate != null)
        {
            delegate.onPageScrolled(position,positionOffest,positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without an ActionBar, page selection is only forwarded; the ActionBar should have a
        // navigation item for every page index.
        if (actionBar != null)
        {
            actionBar.setSelectedNavigationItem(position);
        }
        if (delegate != null)
        {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null)
        {
            delegate.onPageScrollStateChanged(state);
        }
    }
}

/*
 * Supplies ViewPager pages from fragment class names registered through addPage, in the order they
 * were added. The page count is the number of names added. Each page is created by instantiating
 * its class by name when FragmentPagerAdapter needs it, and the titles are generic labels.
 */
package com.velbenix.download.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 指针适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<String> fragmentClasses;


    public TabPagerAdapter(FragmentManager fm, Context ctx)
    {
        super(fm);
        this.context = ctx;
        this.fragmentClasses = new ArrayList<>();
    }
    /**
     * Names added after the adapter is attached need a notifyDataSetChanged call before the pager
     * sees them.
     */
    public void addPage(String fragmentCls)
    {
        fragmentClasses.add(fragmentCls);
    }
    @Override
    public Fragment getItem(int position) {
        String classes = fragmentClasses.get(position);
        // The name must be a Fragment subclass with a public no-argument constructor, or
        // instantiation throws.
        return Fragment.instantiate(context, classes);
    }

    @Override
    public int getCount()
    {
        return fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives "Tab 0"; the stored class names are not used here.
        return "Tab " + position;
    }
}

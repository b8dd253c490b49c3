/*
 * Serves fragments to a ViewPager from tabs kept in the order they were added. A tab is added
 * either by fragment class or by fragment instance. A class tab is made lazily on first request,
 * unless the FragmentManager already holds a fragment with its tag. An instance tab gives way to
 * an attached fragment found by the tag. Titles come from the tab list, and pending transactions
 * are not finished once the FragmentManager is destroyed.
 */
package com.lansavik.majorui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.security.InvalidParameterException;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Keys are positions: each tab is put at the current size, so keys run 0, 1, 2 in the order
     * tabs were added.
     */
    private SparseArray<TabInfo> tabs;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;

        tabs = new SparseArray<TabInfo>();
    }

    /**
     * 根据位置获取Fragment实例
     *
     * @param position 位置，从0开始
     */
    @Override
    public Fragment getItem(int position) {
        // Position must be between 0 and getCount() - 1 so that a TabInfo exists.
        TabInfo info = tabs.get(position);
        ensureFragment(info);
        return info.fragment;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    /**
     * 如果fragment为空，实例化fragment实例
     */
    private void ensureFragment(TabInfo info) {
        if (info.fragment == null) {
            // Only used when a tab has no fragment: one added by its class and not yet made.
            info.fragment = Fragment.instantiate(context, info.clazz.getName(), info.args);
        }
    }

    /** Adds a tab whose fragment is made from its class when the pager first asks for it. */
    public void addTab(String tag, Class<? extends Fragment> clazz, Bundle args) {
        // A fragment the FragmentManager keeps under this tag is reused, so ensureFragment skips
        // making a new one.
        Fragment restored = tag != null ? fragmentManager.findFragmentByTag(tag) : null;
        // Class tabs have no title, so getPageTitle gives null for them.
        TabInfo info = new TabInfo(tag, clazz, null, args);
        info.fragment = restored;
        tabs.put(tabs.size(), info);
    }

    /**
     * Add a new tab to the pager
     *
     * @param tag      用于查询和保存实例
     * @param fragment Fragment实例
     * @param title    标题
     * @param args     实例构建参数
     */
    public void addTab(String tag, Fragment fragment, CharSequence title, Bundle args) {
        if (fragment == null) {
            throw new InvalidParameterException("fragment is null");
        }

        int index = tabs.size();
        TabInfo info = new TabInfo(tag, null, title, args);
        info.fragment = fragment;
        // Arguments go to the given fragment even when a fragment found by tag is used instead.
        info.fragment.setArguments(args);

        if (tag != null) {
            // An attached fragment found by the tag takes the place of the given one and is
            // detached; if none is found, or the one found is detached, the given fragment stays.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment == null || info.fragment.isDetached()) {
                info.fragment = fragment;
            } else {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commitAllowingStateLoss();
            }
        }

        tabs.put(index, info);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Negative positions give null.
        return position >= 0 ? tabs.get(position).title : null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // FragmentManager已销毁时不再提交
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            super.finishUpdate(container);
        }
    }

    private static final class TabInfo {
        private final String tag;
        private final Class<?> clazz;
        private final Bundle args;
        private Fragment fragment;
        private CharSequence title;

        TabInfo(String _tag, Class<?> _class, CharSequence title, Bundle _args) {
            tag = _tag;
            clazz = _class;
            args = _args;
            this.title = title;
        }
    }
}

package com.lansavik.tab;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

/**
 * Keeps a RadioGroup of tab buttons and a ViewPager on the same page: the n-th button of the
 * group stands for page n.
 */
public class TabSync implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    public interface OnTabChangeListener {
        void onTabChanged(RadioGroup group, int position, int checkedId);
    }

    private final RadioGroup group;
    private final ViewPager pager;
    private final OnTabChangeListener listener;

    public TabSync(RadioGroup group, ViewPager pager, OnTabChangeListener listener) {
        this.group = group;
        this.pager = pager;
        this.listener = listener;
        group.setOnCheckedChangeListener(this);
        pager.addOnPageChangeListener(this);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int position = group.indexOfChild(group.findViewById(checkedId));
        if (position < 0) {
            return;
        }
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        if (listener != null) {
            listener.onTabChanged(group, position, checkedId);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < group.getChildCount()) {
            int id = group.getChildAt(position).getId();
            if (group.getCheckedRadioButtonId() != id) {
                group.check(id);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

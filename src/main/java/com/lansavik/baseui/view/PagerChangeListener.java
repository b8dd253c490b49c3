package com.lansavik.baseui.view;

import android.support.v4.view.ViewPager;

/**
 * 页卡改变监听器
 */
public interface PagerChangeListener extends ViewPager.OnPageChangeListener {

}

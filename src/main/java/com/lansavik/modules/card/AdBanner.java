package com.lansavik.modules.card;

import android.view.View;

/**
 * 内联广告卡片
 */
public abstract class AdBanner {

    /**
     * 设置视图，进行绑定
     */
    public abstract void bindView(View view);

    /**
     * 手动刷新一次
     */
    public abstract void refresh();
}

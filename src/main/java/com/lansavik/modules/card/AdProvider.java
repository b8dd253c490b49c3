package com.lansavik.modules.card;

import android.content.Context;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

/**
 * 内联广告提供者
 */
public interface AdProvider extends ModuleInitializer, Module {

    /**
     * 创建广告卡片
     */
    AdBanner createCard(Context context, String unitName, int dpWidth, int dpHeight);
}

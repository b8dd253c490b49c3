package com.lansavik.baseui.framework;

/**
 * 标记为异步初始化，也就是ModuleInitializer.initModule将在后台线程执行
 */
public interface BackgroundModule {
}

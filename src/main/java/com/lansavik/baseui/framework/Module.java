package com.lansavik.baseui.framework;

/**
 * 框架模块接口
 * <ol>
 * <li>当注解模块{@link com.lansavik.baseui.framework.module.Inject}
 * 的字段时字段的类型只能是{@link com.lansavik.baseui.framework.Module}</li>
 * <li>{@link com.lansavik.baseui.framework.module.ModuleInjector#getModule getModule}
 * 的参数clazz必须是{@link com.lansavik.baseui.framework.Module}的子类</li>
 * </ol>
 */
public interface Module {
}

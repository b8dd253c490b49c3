package com.lansavik.modules.recommend;

/**
 * 标记接口
 */
public interface RecommendMarker {
}

package com.lansavik.modules.recommend;

/** One tracked recommend event; reached through the stats proxy. */
public interface RecommendStat {
    void trackEvent(String value, String key);
}

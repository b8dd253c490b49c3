/*
 * Recording contract for recommendation analytics: string-keyed clicks, impressions and skips,
 * keyed events with a value or label, errors and failures with a response code, plus hooks for
 * opening, item clicks, downloads and dismissals by package name.
 */
package com.lansavik.modules.recommend;

/**
 * 跟踪推荐事件的追踪器
 */
public interface RecommendTracker {

    void recordError(String msg);

    void recordClick(String key);

    void recordImpression(String key);

    void recordSkip(String key);

    void recordEventWithValue(String key, String value);

    void recordEventWithLabel(String key, String label);

    void recordOpen();

    void recordEvent(int appVersionCode, String key);

    void recordFailure(int responseCode, String msg);

    void onOpen(String from);

    void onItemClick(int position, String packageName);

    void onDownload(String packageName, String from);

    void onDismiss(String packageName);

}

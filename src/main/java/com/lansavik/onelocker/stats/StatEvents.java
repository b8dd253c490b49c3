package com.lansavik.onelocker.stats;

import com.lansavik.module.applock.data.AnalyticsEvents;

/**
 * Marker type so the app's tracker satisfies the shared analytics event contract.
 */
public interface StatEvents extends AnalyticsEvents {

}

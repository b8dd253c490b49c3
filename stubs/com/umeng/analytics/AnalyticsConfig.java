// Stand-in for the Umeng analytics SDK's settings holder (com.umeng.analytics.AnalyticsConfig).
// ACTIVITY_DURATION_OPEN false means the app reports page starts and ends itself, as the callers
// in MajorActivity and MajorFragment expect by default.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static boolean ACTIVITY_DURATION_OPEN = false;
}

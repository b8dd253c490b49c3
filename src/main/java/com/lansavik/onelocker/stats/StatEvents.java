package com.lansavik.onelocker.stats;

import com.lansavik.module.applock.data.AnalyticsEvents;

/**
 * Marker type so the app's tracker satisfies the shared analytics event contract.
 */
public interface StatEvents extends AnalyticsEvents {

    // Events that the tracker records beyond the shared contract.
    void trackPopupRatingShow();

    void trackRatingFiveStarClick();

    void trackRatingCancelClick();

    void trackConfirmDownload(String pkgname, String from);

    void trackSuccessDownload(String pkgname, String from);
}

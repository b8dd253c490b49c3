/*
 * Hosts one banner ad inside a container that the applock service hands over: attachView replaces
 * whatever the container holds with a freshly loaded banner, and onStart destroys the current
 * banner.
 */
package com.lansavik.onelocker;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansavik.module.applock.data.ViewHost;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class BannerAdModule implements ViewHost {

    final String appId = "YOUR_GDT_APP_ID";
    final String posId = "YOUR_GDT_POS_ID";
    private BannerView banner = null;

    @Override
    public void attachView(ViewGroup container) {
        Context ctx = container.getContext();
        // The banner view is built from an Activity, so a container under any other context gets
        // no banner.
        if (!(ctx instanceof Activity)) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Destroying the old banner first keeps at most one live banner per instance.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        BannerView view = new BannerView((Activity) ctx, ADSize.BANNER, appId, posId);
        view.setRefresh(30);
        // Both callbacks are empty, so no-ad and received events change nothing here.
        view.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADReceiv() {
            }
        });
        view.loadAD();
        container.addView(view);
        banner = view;
    }

    @Override
    public void onStart() {
        if (banner != null) {
            // Dropping the reference lets the next attachView start from a clean state without
            // destroying twice.
            banner.destroy();
            banner = null;
        }
    }
}

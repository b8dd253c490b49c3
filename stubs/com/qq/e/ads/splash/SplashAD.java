// Stand-in for the Tencent ad SDK's splash ad (com.qq.e.ads.splash.SplashAD). No ad service is
// rebuilt: the ad reports "no ad" to its listener on the main thread, so the app's own fallback
// runs, and nothing is put into the container.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** The SDK's code for "no ad to show". */
    public static final int NO_AD = 5004;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }
}

// Stand-in for the Tencent ad SDK's banner callback (com.qq.e.ads.banner.AbstractBannerADListener).
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}

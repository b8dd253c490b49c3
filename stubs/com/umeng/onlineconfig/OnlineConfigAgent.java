// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig.OnlineConfigAgent). There is no
// remote: updateOnlineConfig fetches nothing, so only values set on the device would stand (the app
// reads none).
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** No online source exists here, so the locally stored values stay as they are. */
    public void updateOnlineConfig(Context context) {
    }
}

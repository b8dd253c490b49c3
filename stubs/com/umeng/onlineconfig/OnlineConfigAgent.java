// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig.OnlineConfigAgent). There is no
// remote: updateOnlineConfig fetches nothing, and a parameter reads back only what was stored on the
// device (shared preferences "umeng_online_config").
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final String PREFS = "umeng_online_config";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** No online source exists here, so the locally stored values stay as they are. */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}

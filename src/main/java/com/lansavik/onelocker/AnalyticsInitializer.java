/*
 * Starts Umeng analytics with the stored app id as its version string. The constructor registers
 * itself for id changes and starts analytics at once only when the stored id is 2098; any later id
 * change starts it again with the new id and passes that id to SessionConfig as the version code.
 */
package com.lansavik.onelocker;

import android.content.Context;


import com.lansavik.general.GeneralPrefs;
import com.lansavik.sta.analytics.SessionConfig;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsInitializer implements GeneralPrefs.OnIdChangeListener {

    private Context context;

    public AnalyticsInitializer(Context context) {
        this.context = context.getApplicationContext();
        GeneralPrefs.setListener(this);
        int id = GeneralPrefs.getAppId(this.context);
        if (id == 2098) {
            startAnalytics(this.context, id);
        }
    }

    @Override
    public void onIdChanged(int oldId, int appId) {
        startAnalytics(context, appId);
        SessionConfig.getInstance().setAppVersionCode(appId);
    }

    private static void startAnalytics(Context context, int version) {
        // The app key comes from the manifest meta-data entry, with an empty default when it is
        // missing.
        String key = GeneralPrefs.readMetaString(context, "UMENG_APPKEY", "");
        String ver = String.valueOf(version);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, key, ver);
        MobclickAgent.startWithConfigure(config);
    }
}

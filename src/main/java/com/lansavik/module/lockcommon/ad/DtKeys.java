/*
 * Turns ad-shown events from an Otto bus into analytics calls. onAdvertShow logs the event key
 * and, when it equals one of the placement constants, calls the matching method on the
 * AnalyticsEvents proxy. getInstance hands out a single lazily created instance for registration
 * as the subscriber.
 */
package com.lansavik.module.lockcommon.ad;

import com.squareup.otto.Subscribe;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.modules.advert.AdvertEvent;
import com.lansavik.sta.analytics.ProxyHolder;

public class DtKeys {
    /**
     * Placement keys compared with AdvertEvent.key. Every constant has exactly one branch in
     * onAdvertShow, so adding a key needs both a constant and a branch.
     */
    public static final String ID_HOME = "712204302868811776";
    
    public static final String ID_HOME_2 = "720441230365822976";
    public static final String ID_LOCK_SELF = "712204144743550976";
    public static final String ID_LOCK_OTHER = "712204185386356736";
    public static final String ID_DRAWER = "712204236095492096";
    public static final String ID_VAULT = "712204350922952704";
    public static final String ID_VAULT_IMAGE = "712204427187982336";
    public static final String ID_VAULT_VIDEO = "712204451389116416";
    public static final String ID_SETTING = "712204494036799488";
    public static final String ID_HOT = "712204543814799360";
    public static final String ID_FEEDBACK = "712204576782028800";
    public static final String ID_HELP = "712204626417422336";
    public static final String ID_ABOUT = "712204646361337856";

    private static DtKeys sInstance;

    private DtKeys() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DtKeys getInstance() {
        if (sInstance == null) {
            sInstance = new DtKeys();
        }

        return sInstance;
    }

    /**
     * Otto calls this for each AdvertEvent posted on a bus where this object is registered; the
     * event key decides which analytics method is called.
     */
    @Subscribe
    public void onAdvertShow(AdvertEvent advertEvent) {
        String key = advertEvent.key;

        Logger.getInstance().debug("adkey " + key);

        // The constants sit on the left of equals, so a null key matches no branch instead of
        // throwing. An unknown key is only logged and reports nothing.
        if (ID_LOCK_SELF.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowLockSelf();
        } else if (ID_LOCK_OTHER.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowLockOther();
        } else if (ID_DRAWER.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowDrawer();
        } else if (ID_HOME.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowHome();
        } else if (ID_VAULT.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowVault();
        } else if (ID_VAULT_IMAGE.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowVaultImage();
        } else if (ID_VAULT_VIDEO.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowVaultVideo();
        } else if (ID_SETTING.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowSetting();
        } else if (ID_FEEDBACK.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowFeedback();
        } else if (ID_HELP.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowHelp();
        } else if (ID_ABOUT.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowAbout();
        } else if (ID_HOME_2.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowHome2();
        } else if (ID_HOT.equals(key)) {
            ProxyHolder.getInstance(AnalyticsEvents.class).adShowHot();
        }
    }
}

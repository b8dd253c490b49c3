/*
 * Picks a country code for the device from three sources in order: a location country, the mobile
 * network or SIM country, then the locale's country. The single instance keeps the last non-empty
 * mobile country between calls. The chosen code is lowercased, and an empty result or "cn" is
 * reported as "".
 */
package com.lansavik.general.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;

import java.util.Locale;

/**
 * 国家辨识
 */
public class CountryResolver {
    private static CountryResolver instance;
    private Context context;
    private String locationCountry;
    private String mobileCountry;
    private int counter = 0;

    private CountryResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the shared instance on first use; later calls ignore their context argument.
     */
    public static CountryResolver getInstance(Context context) {
        if (instance == null)
            instance = new CountryResolver(context);
        return instance;
    }

    public String getCountryCode() {
        String countryCode = null;
        if (!TextUtils.isEmpty(locationCountry)) { // 以定位国家优先
            countryCode = locationCountry;
            if (Logger.isEnabled())
                Logger.getInstance().info((Object) ("getCountryCode from location " + countryCode));
        } else if (!TextUtils.isEmpty(readMobileCountry())) { // 以网络运营商国家次之
            countryCode = readMobileCountry();
            if (Logger.isEnabled())
                Logger.getInstance().info((Object) ("getCountryCode from mobile " + countryCode));
        } else {
            countryCode = readLocaleCountry();
            if (Logger.isEnabled())
                Logger.getInstance().info((Object) ("getCountryCode from lang " + countryCode));
        }

        // Example: a network ISO of "US" gives "us", while a zh_CN locale gives "cn", which
        // becomes "".
        if (TextUtils.isEmpty(countryCode) || isChina(countryCode))
            countryCode = "";
        else
            countryCode = countryCode.toLowerCase(Locale.ENGLISH);

        if (Logger.isEnabled())
            Logger.getInstance().info((Object) ("getCountryCode final " + countryCode));
        return countryCode;
    }

    private boolean isChina(String country) {
        return "cn".equalsIgnoreCase(country);
    }

    private String readMobileCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String curCountry = null;
            if (tm != null) {
                // The network country is tried first, and the SIM country only when the network
                // gives none.
                curCountry = tm.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(curCountry)) {
                curCountry = tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(curCountry)) {
                curCountry = curCountry.toLowerCase(Locale.ENGLISH);
            }
            // Only a non-empty reading replaces mobileCountry, so the last country seen keeps
            // being reported while both sources are empty.
            if (!TextUtils.isEmpty(curCountry) && !curCountry.equalsIgnoreCase(mobileCountry)) {
                mobileCountry = curCountry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors are printed and the stored value is returned as it stands.
        return mobileCountry;
    }

    private String readLocaleCountry() {
        String country = null;
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null)
                country = locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null or "" unchanged; any other country is lowercased, as in readMobileCountry.
        if (!TextUtils.isEmpty(country))
            country = country.toLowerCase(Locale.ENGLISH);
        return country;
    }

    /**
     * Example: ("en", "US") gives "en_US"; a null or empty country returns the language alone.
     */
    public static String joinLocale(String language, String country) {
        String lang = language;
        if (!TextUtils.isEmpty(country))
            lang = language + "_" + country;
        return lang;
    }
}

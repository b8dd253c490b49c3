/*
 * Shows the privacy settings from an XML preference resource and opens web pages for the
 * agreement, privacy statement and improve-experience entries. Values are stored in the
 * "vroot_setting" shared preferences. Clicks on any other key fall through to the standard
 * preference handling.
 */
package com.lansavik.onelocker.ui.fragment;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansavik.module.applock.ui.activity.MyWebActivity;
import com.lansavik.onelocker.R;

/**
 * Description: 隐私保护
 */
public class SettingPrivacyFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before addPreferencesFromResource so that the inflated preferences read and
        // write this file instead of the default shared preferences.
        getPreferenceManager().setSharedPreferencesName("vroot_setting");
        addPreferencesFromResource(R.xml.perference_privacy_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view may not contain a ListView with android.R.id.list; both null checks then leave
        // it unchanged.
        if (view != null) {
            ListView listView = (ListView)view.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setPadding(0, 0, 0, 0);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.preference_title_privacystatement);
    }

    @Override
        public boolean onPreferenceTreeClick(Preference preference) {
        // Returning true marks the click as handled; only keys not listed here take the superclass
        // result.
        boolean isHandled = true;
        String key = preference.getKey();
        if ("agreement".equals(key)) {
            openAgreement();
        } else if ("privacystatement".equals(key)) {
            // Each web entry passes a URL string resource and a title string; the agreement entry
            // makes the same call from openAgreement.
            MyWebActivity.launch(getActivity(), getString(R.string.agree_privacystament),
                    getString(R.string.preference_title_privacystatement), false);
        } else if ("improveexperience".equals(key)) {
            MyWebActivity.launch(getActivity(), getString(R.string.improveexperience_url),
                    getString(R.string.preference_title_improveexperience), false);
        } else {
            isHandled = super.onPreferenceTreeClick(preference);
        }
        return isHandled;
    }

    private void openAgreement() {
        String agreementurl = getString(R.string.install_agreemnet);
        MyWebActivity.launch(getActivity(), agreementurl,
                getString(R.string.preference_title_agreement), false);
    }
}

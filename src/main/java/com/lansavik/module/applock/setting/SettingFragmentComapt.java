/*
 * Inflates R.xml.settings as this fragment's preference screen; the rootKey it receives is not
 * passed on.
 */
package com.lansavik.module.applock.setting;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lansavik.module.applock.R;

public class SettingFragmentComapt extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings,"");
    }
}

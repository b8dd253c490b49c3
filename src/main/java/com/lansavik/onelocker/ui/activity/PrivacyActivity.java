/*
 * Consent step shown before the main screen. The privacy_in flag in default shared preferences
 * reads true until markPrivacyAccepted sets it false, and SplashActivity checks isPrivacyPending
 * to decide whether to route here. Agreeing marks acceptance and starts the main screen; either
 * way the activity finishes.
 */
package com.lansavik.onelocker.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.view.PrivacyView;

public class PrivacyActivity extends LockBaseActivity {

    public static void markPrivacyAccepted(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the flag is stored before startMainActivity runs next.
        editor.putBoolean("privacy_in", false);
        editor.commit();
    }

    public static boolean isPrivacyPending(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, so the screen is pending until acceptance is written.
        return preferences.getBoolean("privacy_in", true);
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    protected void onInitView() {
        PrivacyView privacyView = new PrivacyView(activity);
        privacyView.setClickListener(new PrivacyView.ClickListener() {
            @Override
            public void onAgreed(boolean on) {
                if (on) {
                    markPrivacyAccepted(activity);
                    SplashActivity.startMainActivity(activity);
                }
                finish();
            }
        });
        setContentView(privacyView);
    }

    public boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_privacy));
    }
}

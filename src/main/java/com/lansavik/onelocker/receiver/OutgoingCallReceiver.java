/*
 * Watches outgoing calls and compares the dialed number with a secret code built from the stored
 * number password. On a match it cancels the call and opens SplashActivityHide in a new task.
 */
package com.lansavik.onelocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lansavik.onelocker.ui.activity.SplashActivityHide;

public class OutgoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Prefers the result data, which an earlier receiver of the ordered broadcast may have
        // rewritten, and falls back to the intent extra only when that data is empty.
        String phoneNumber = getResultData();

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = intent
                    .getStringExtra("android.intent.extra.PHONE_NUMBER");
        }
        if(!TextUtils.isEmpty(phoneNumber)&&phoneNumber.equals(getSecretCode(context))){
            // Setting the result data to null cancels the outgoing call, so the secret code is
            // never dialed.
            setResultData(null);
            this.startHiddenActivity(context);
        }
    }

    // "##" followed by the first four characters of the number password, "1234" if it is shorter
    public String getSecretCode(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String code = sp.getString("num_pwd", "");
        if(code.length()>4){
            code = code.substring(0,4);
        }else if(code.length()<4){
            code = "1234";
        }

        return "##"+code;
    }

    private void startHiddenActivity(Context context) {
        Intent intent = new Intent(context, SplashActivityHide.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

// Stand-in for the Umeng push SDK's base service (com.umeng.message.UmengBaseIntentService). There
// is no push channel here: the service hands each intent it is started with to onMessage, whose
// extra "body" carries the message JSON.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected void onMessage(Context context, Intent intent) {
    }
}

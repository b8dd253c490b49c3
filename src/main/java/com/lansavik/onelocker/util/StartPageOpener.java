package com.lansavik.onelocker.util;

import android.content.Context;
import android.content.Intent;

/** Opens the app at a page named by a push message (a page_key: privacy, vault or setting). */
public class StartPageOpener {

    public void open(Context context, String pageKey) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.lansavik.onelocker.ui.activity.SplashActivity");
        intent.putExtra("page_key", pageKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}

package com.lansavik.umeng.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lansavik.onelocker.R;

/** Shares the app's website address when the About screen's logo is tapped. */
public class ScanClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.official_website_address));
        Intent chooser = Intent.createChooser(send, context.getString(R.string.app_name));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

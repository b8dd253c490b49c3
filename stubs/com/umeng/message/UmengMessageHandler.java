// Stand-in for the Umeng push SDK's message handler (com.umeng.message.UmengMessageHandler): a
// message of display type "custom" goes to dealWithCustomMessage, any other to
// dealWithNotificationMessage. Both do nothing here; subclasses override what they handle.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class UmengMessageHandler {

    public void handleMessage(Context context, a_2 message) {
        if (a_2.DISPLAY_TYPE_CUSTOM.equals(message.display_type)) {
            dealWithCustomMessage(context, message);
        } else {
            dealWithNotificationMessage(context, message);
        }
    }

    public void dealWithCustomMessage(Context context, a_2 message) {
    }

    public void dealWithNotificationMessage(Context context, a_2 message) {
    }
}

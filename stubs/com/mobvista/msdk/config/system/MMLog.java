// Stand-in for the Mobvista SDK's logger (com.mobvista.msdk.config.system.MMLog).
package com.mobvista.msdk.config.system;

import android.util.Log;

public class MMLog {
    private static final String TAG = "MMLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

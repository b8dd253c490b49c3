/*
 * Asks the AppOpsManager service, through reflection on its checkOp method, whether this package
 * holds the fixed app-op below for the calling uid, and reports true only when the mode is
 * MODE_ALLOWED.
 */
package com.lansavik.module.applock.lockutil;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class AppOpsChecker {

    public static boolean isAppOpAllowed(Context context) {
        boolean result = false;

        try {
            Object service = context.getSystemService("appops");
            if (null != service) {
                Method method = service.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                if (method != null) {
                    // op code 24 is OP_SYSTEM_ALERT_WINDOW
                    int type = 24;
                    int mode = ((Integer) method.invoke(service, new Object[]{Integer.valueOf(type), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue();
                    result = mode == AppOpsManager.MODE_ALLOWED;
                }
            }
        } catch (Exception e) {
        }

        // A missing service, a missing method or any exception from the reflective call leaves the
        // result false.
        return result;
    }
}

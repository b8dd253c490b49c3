package com.lansavik.module.applock.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator of the app: while it is active the app cannot be uninstalled (the "prevent
 * uninstall" setting).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}

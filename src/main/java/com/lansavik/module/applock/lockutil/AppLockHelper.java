/*
 * Wraps the device-admin state tied to AdminReceiver and a stored "prevent uninstall" preference.
 * The constructor resolves the DevicePolicyManager and admin component that isAdminActive,
 * requestAdminActivation and deactivateAdmin share. The preference helpers are static and only
 * read or write the flag; they do not change admin state. showPreventUninstallDialog links the two
 * by requesting activation when the user confirms.
 */
package com.lansavik.module.applock.lockutil;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.receiver.AdminReceiver;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.sta.analytics.ProxyHolder;

public class AppLockHelper {

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    public AppLockHelper(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
    }

    /**
     * Does nothing if admin is already active or no activity handles the add-admin intent; a
     * failure to start the system prompt is swallowed, so callers learn the outcome only by
     * calling isAdminActive later.
     */
    public void requestAdminActivation(Context activity) {
        if (!isAdminActive()) {
            Intent activateDeviceAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    activity.getString(R.string.device_protect_prompt));
            if(SystemHelper.isIntentResolvable(activity, activateDeviceAdmin)) {
                try {
                    activity.startActivity(activateDeviceAdmin);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Removal only happens when admin is active, so calling this when it is already inactive is a
     * no-op.
     */
    public void deactivateAdmin() {
        if (isAdminActive()) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
        }
    }

    public static void setPreventUninstall(Context context, boolean preventUninstall) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("prevent_uninstall", preventUninstall);
        // commit writes synchronously, so an isPreventUninstall call right after this sees the new
        // value; the analytics event records the choice as "on" or "off".
        editor.commit();
        ProxyHolder.getInstance(AnalyticsEvents.class).trackPreventUninstall(preventUninstall ? "on"
                : "off");
    }

    public static boolean isPreventUninstall(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the flag has never been written.
        return preferences.getBoolean("prevent_uninstall", false);
    }

    /**
     * The dialog can't be dismissed by back or an outside touch, so the user must press one of the
     * two buttons, and the listener is told which one. The positive button requests admin
     * activation before calling the listener, so the listener runs while the system prompt is
     * being launched.
     */
    public void showPreventUninstallDialog(Context context, DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog,
                null, false);
        LockDialog.Builder builder = new LockDialog.Builder(context);
        builder.setCustomView(view);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.prevent_uninstall_tips);
        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }

                });
        builder.setPositiveButton(R.string.active_now,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestAdminActivation(context);
                        listener.onClick(dialog, which);
                    }

                });
        LockDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

/*
 * Broadcast receiver that logs every intent it gets and reloads the owning notification list, but
 * only while that list's view is attached to a window.
 */
package com.lansavik.module.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansavik.general.util.Logger;

public class LockNotification$NotificationReceiver
  extends BroadcastReceiver
{
  LockNotification lockNotification;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Logger.getInstance().debug("myth NotificationReceiver" + intent);
    if (this.lockNotification.attached) {
      this.lockNotification.refreshList();
    }
  }
}

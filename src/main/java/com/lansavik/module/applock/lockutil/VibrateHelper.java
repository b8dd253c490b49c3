/*
 * Vibrates the device for the given duration in milliseconds through the system vibrator service.
 */
package com.lansavik.module.applock.lockutil;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

	public static void vibrate2(Context context, long duration) {
		Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
		vibrator.vibrate(duration);
	}
}

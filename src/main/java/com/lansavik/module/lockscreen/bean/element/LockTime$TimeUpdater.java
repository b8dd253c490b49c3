/*
 * Keeps the lock-screen clock current. The four digit elements report attach and detach here.
 * Those events are put off by five milliseconds through a Handler, then start or stop the clock.
 * start draws the time at once and registers one receiver for minute ticks and clock or time-zone
 * changes. Each broadcast calls updateAll. updateAll writes the digit and AM/PM frames from the
 * Calendar, re-picks theme images and reloads the digit and colon images. stop unregisters the
 * receiver, and tickContext records whether one is registered.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.view.LockThemeHelper;

import java.util.Calendar;

public final class LockTime$TimeUpdater implements Handler.Callback, IElement$OnAttachStateChangedListener {

	private static final int STATUS_STOPPED = 0;
	private final int status = STATUS_STOPPED;
    private Handler handler;
    private LockTime$MinuteDecade minuteDecade;
    private LockTime$MinuteUnit minuteUnit;
    private LockTime$HourDecade hourDecade;
    private LockTime$HourUnit hourUnit;
    private LockTime$AmPm amPm;
    private LockTime$TimeDivider timeDivider;

    public LockTime$TimeUpdater(LockTime$MinuteDecade minuteDecade, LockTime$MinuteUnit minuteUnit,
    		LockTime$HourDecade hourDecade, LockTime$HourUnit hourUnit, LockTime$AmPm amPm,
    		LockTime$TimeDivider timeDivider) {
        ModuleInjector.inject(this);
        // The Handler is built with this object as its callback, so handleMessage receives the
        // messages sent from onAttachStateChanged. It runs on the Looper of the thread that
        // constructed this object.
        this.handler = new Handler(this);
        this.minuteDecade = minuteDecade;
        this.minuteUnit = minuteUnit;
        this.hourDecade = hourDecade;
        this.hourUnit = hourUnit;
        this.amPm = amPm;
        this.timeDivider = timeDivider;

        // Only the four digits report attach changes. The AM/PM and colon elements never trigger
        // start or stop.
        this.minuteDecade.setAttachListener(this);
        this.minuteUnit.setAttachListener(this);
        this.hourDecade.setAttachListener(this);
        this.hourUnit.setAttachListener(this);
    }

    /**
     * Returns the units digit at index 0 and the tens digit at index 1, after cutting the value to
     * its last two digits. Example: 12 gives [2, 1], 7 gives [7, 0] and 123 becomes 23, giving [3,
     * 2].
     */
    public static int[] splitDigits(int source) {
        int[] digits = new int[2];
        if (source > 99) {
            source %= 100;
        }
        digits[0] = source % 10;
        digits[1] = source / 10;
        return digits;
    }

    private boolean is24HourFormat() {
        Context context = hourDecade.getContext2();
        // With no context yet, the clock falls back to 24-hour mode.
        return context == null || DateFormat.is24HourFormat(context);
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();

        // 小时
        int hourOfDay;
        // 10 matches neither Calendar.AM nor Calendar.PM, so in 24-hour mode it reaches the last
        // branch and hides the AM/PM element.
        int ampm = 10;
        if (is24HourFormat()) {
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // Calendar.HOUR runs 0 to 11, so the 0 that stands for noon or midnight is shown as
            // 12.
            hourOfDay = calendar.get(Calendar.HOUR);
            ampm = calendar.get(Calendar.AM_PM);
            if (hourOfDay == 0) {
                hourOfDay = 12;
            }
        }

        // 分钟
        int minute = calendar.get(Calendar.MINUTE);

        int[] hours = splitDigits(hourOfDay);
        int[] minutes = splitDigits(minute);

        // Tens go to the decade element and units to the unit element. Example: 1:05 PM in 12-hour
        // mode gives hours [1, 0] and minutes [5, 0], so the frames are 0, 1, 0, 5.
        this.hourDecade.setFrame(clampNonNegative(hours[1]));
        this.hourUnit.setFrame(clampNonNegative(hours[0]));
        this.minuteDecade.setFrame(clampNonNegative(minutes[1]));
        this.minuteUnit.setFrame(clampNonNegative(minutes[0]));

        // The AM/PM strip holds four frames: 0 and 1 are AM in light and dark style, and 2 and 3
        // are PM in light and dark style.
        if (ampm == Calendar.AM) {
            if (LockThemeHelper.isBlackStyle()) {
                this.amPm.setFrame(1);
            } else {
                this.amPm.setFrame(0);
            }
            this.amPm.setVisible(true);
        } else if (ampm == Calendar.PM) {
            if (LockThemeHelper.isBlackStyle()) {
                this.amPm.setFrame(3);
            } else {
                this.amPm.setFrame(2);
            }
            this.amPm.setVisible(true);
        } else {
            this.amPm.setVisible(false);
        }

    }

    /**
     * Returns the value unchanged when it is positive and 0 otherwise, so a negative digit becomes
     * frame 0.
     */
    public int clampNonNegative(int i) {
        if (i > 0) {
            i += 0;
        } else {
            i = 0;
        }
        return i;
    }

    public void update() {
        updateAll();
    }

	@Override
	public void onAttachStateChanged(IElement unused, boolean attached) {
		if (attached)
        {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(1, 5);
        }
        else
        {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 5);
        }
	}

    public void updateAll() {
        // Frames are set first and images re-picked next, so the reload done by refresh uses the
        // current theme image. MultiFrameImageElement applies the stored frame when its bitmap
        // arrives.
        updateTime();
        this.minuteDecade.updateImage();
        this.minuteUnit.updateImage();
        this.hourDecade.updateImage();
        this.hourUnit.updateImage();
        this.timeDivider.refreshImage();
        this.minuteDecade.refresh();
        this.minuteUnit.refresh();
        this.hourDecade.refresh();
        this.hourUnit.refresh();
        timeDivider.refresh();

    }

    public void start() {
        Logger.getInstance().debug("TimeUpdater.start()");
        updateAll();
        Context context = hourDecade.getContext2();
        // tickContext being non-null means the receiver is already registered, so repeated start
        // calls, such as one per attached digit, register it only once.
        if (tickContext == null && context != null) {
            // The system sends TIME_TICK each minute to registered receivers only.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(tickReceiver, filter);
            tickContext = context;
        }
    }

    public void stop() {
        Logger.getInstance().debug("TimeUpdater.stop()");
        if (tickContext != null) {
            tickContext.unregisterReceiver(tickReceiver);
            // Clearing the context lets a later start register again. A second stop does nothing.
            tickContext = null;
        }
    }

    private Context tickContext;
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAll();
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            start();
        } else if (msg.what == 2) {
            stop();
        }
        // Returns true for every message, including any code other than 1 or 2.
        return true;
    }
}

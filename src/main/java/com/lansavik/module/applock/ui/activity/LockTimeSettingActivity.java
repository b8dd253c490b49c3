/*
 * Lets the user choose when app lock engages after leaving an app, storing the choice in
 * LockPreferences as a lock-mode key plus a lock-after-screen flag. lockModes and delaySeconds are
 * parallel by index: 0 locks right after exit, 1 to 4 add delays of 30, 60, 180 and 300 seconds,
 * and 5 is the no-delay mode used while lock-after-screen is on. Each click writes preferences.
 * refreshUi then rereads them, corrects a mode that disagrees with the flag, and redraws the
 * radios, and a broadcast announces the change.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 应用锁加锁时机设置界面
 */
@Deprecated
public class LockTimeSettingActivity extends MajorActivity implements View.OnClickListener {

    /**
     * Analytics labels sent with onLockDelay, read at the same index as lockModes.
     */
    private String[] delaySeconds = {
            "0", "30", "60", "180", "300", "none"
    };
    /**
     * Stored lock-mode values; the position in this array is the index every method here passes
     * around.
     */
    private String[] lockModes = {
            "lock.after_exit",
            "lock.after_exit_half",
            "lock.after_exit_1",
            "lock.after_exit_3",
            "lock.after_exit_5",
            "lock.after_exit_none",
    };
    /**
     * selectedIndex and lockAfterScreen hold the last state refreshUi settled on; within this
     * class they are only logged.
     */
    private int selectedIndex;
    private boolean lockAfterScreen;

    private RadioButton lockTime1Radio;
    private RadioButton lockTime2Radio;
    private CheckBox lockTime3Check;

    private RadioButton lockDelay1Radio;
    private RadioButton lockDelay2Radio;
    private RadioButton lockDelay3Radio;
    private RadioButton lockDelay4Radio;

    private View lockDelay1View;
    private View lockDelay2View;
    private View lockDelay3View;
    private View lockDelay4View;
    private TextView lockDelay1Text;
    private TextView lockDelay2Text;
    private TextView lockDelay3Text;
    private TextView lockDelay4Text;

    private View delaySettingsView;
    private List<String> timeKeys;

    protected boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lock_setting_title);
        // timeKeys must exist before refreshUi, which looks up the stored mode in it.
        timeKeys = Arrays.asList(lockModes);
        refreshUi();
    }

    /**
     * Needs the view fields assigned in onInitView. Reads the stored mode and flag and forces them
     * to agree: with the flag on only indices 1 to 5 are allowed, with it off only index 0.
     * Example: a stored mode at index 2 with the flag off becomes 0, index 0 with the flag on
     * becomes 5, and an unknown mode becomes 0 before that check.
     */
    private void refreshUi() {
        LockPreferences prefs = LockPreferences.getInstance(this);
        String lockMode = prefs.getLockMode();
        int index = timeKeys.indexOf(lockMode);
        boolean needFix = false;
        if (index < 0) {
            index = 0;
            needFix = true;
        } else {
            needFix = false;
        }
        boolean lockScreen = prefs.isLockAfterScreen();
        // 修正锁屏开关与模式不一致
        if (lockScreen) {
            if (index == 0) {
                index = 5;
                needFix = true;
            }
        } else {
            if (index != 0) {
                index = 0;
                needFix = true;
            }
        }
        // A corrected index is written back and broadcast so the stored state matches what the
        // screen shows.
        if (needFix) {
            Logger.getInstance().info("lockAfterScreen compatible " + lockScreen + " index " + index);
            applyLockDelay(index);
            notifyModeChanged();
        }
        lockAfterScreen = lockScreen;
        selectedIndex = index;
        Logger.getInstance().info("lockAfterScreen " + lockAfterScreen + " index " + selectedIndex);

        // The lock-after-screen radio follows the flag, the lock-on-exit radio is checked at index
        // 0, and the delay checkbox is checked only for indices 1 to 4.
        lockTime1Radio.setChecked(lockAfterScreen);
        lockTime2Radio.setChecked(index == 0);
        lockTime3Check.setChecked((index != 0) && (index != 5));
        // Indices 1 to 4 map to delay radios 0 to 3; index 0 gives 0 - 1 = -1 and index 5 is sent
        // as -1, and both clear every delay radio.
        checkDelayButton((index == 5) ? -1 : index - 1);
        delaySettingsView.setVisibility(lockScreen ? View.VISIBLE : View.GONE);
        Resources resources = getResources();
        int unable = resources.getColor(R.color.unable_text);
        int normal = resources.getColor(R.color.black_title);
        // The four delay rows are clickable and drawn in the normal colour only while the delay
        // checkbox is checked.
        if (lockTime3Check.isChecked()) {
            lockDelay1Text.setTextColor(normal);
            lockDelay2Text.setTextColor(normal);
            lockDelay3Text.setTextColor(normal);
            lockDelay4Text.setTextColor(normal);
            lockDelay1View.setClickable(true);
            lockDelay2View.setClickable(true);
            lockDelay3View.setClickable(true);
            lockDelay4View.setClickable(true);
        } else {
            lockDelay1Text.setTextColor(unable);
            lockDelay2Text.setTextColor(unable);
            lockDelay3Text.setTextColor(unable);
            lockDelay4Text.setTextColor(unable);
            lockDelay1View.setClickable(false);
            lockDelay2View.setClickable(false);
            lockDelay3View.setClickable(false);
            lockDelay4View.setClickable(false);
        }
    }

    /**
     * index must be 0 to 5, the shared range of timeKeys and delaySeconds. Always writes the mode;
     * while the flag is on, indices 1 to 4 are also saved as the remembered delay, so turning
     * delay back on can restore it. Example: index 2 saves lock.after_exit_1 under both keys and
     * reports "60".
     */
    private void applyLockDelay(int index) {
        LockPreferences prefs = LockPreferences.getInstance(this);
        String timekey = timeKeys.get(index);
        saveLockMode(timekey);
        if (prefs.isLockAfterScreen()) {
            if (!"lock.after_exit".equals(timekey) && !"lock.after_exit_none".equals(timekey)) {
                saveDelayTime(timeKeys.get(index));
            }
        }
        ProxyHolder.getInstance(AnalyticsEvents.class).onLockMode("", index);
        ProxyHolder.getInstance(AnalyticsEvents.class).onLockDelay(delaySeconds[index]);
    }

    /**
     * Announces the change with a system broadcast carrying a fixed action and no extras.
     */
    private void notifyModeChanged() {
        Intent action = new Intent("com.mgyuun.module.applock.MODE_CHANGED");
        sendBroadcast(action);
    }

    /**
     * Checks only the radio at checkItem and unchecks the rest; any value outside 0 to 3 unchecks
     * all four.
     */
    private void checkDelayButton(int checkItem) {
        final RadioButton[] delayRadios = new RadioButton[] {
                lockDelay1Radio,
                lockDelay2Radio,
                lockDelay3Radio,
                lockDelay4Radio
        };
        for (int i = 0; i < delayRadios.length; i++) {
            if (checkItem == i) {
                delayRadios[i].setChecked(true);
            } else {
                delayRadios[i].setChecked(false);
            }
        }
    }

    private void saveLockMode(String lockTime) {
        LockPreferences prefs = LockPreferences.getInstance(this);
        prefs.putPreference("lock_mode", lockTime);
    }

    /**
     * Within this class it receives only the keys for indices 1 to 4, because applyLockDelay skips
     * 0 and 5.
     */
    private void saveDelayTime(String lockTime) {
        LockPreferences prefs = LockPreferences.getInstance(this);
        prefs.putPreference("key_lock_delay_time", lockTime);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_lock_time_setting);
        findViewById(R.id.lock_time_1).setOnClickListener(this);
        findViewById(R.id.lock_time_2).setOnClickListener(this);
        findViewById(R.id.lock_time_3).setOnClickListener(this);

        findViewById(R.id.lock_delay_1).setOnClickListener(this);
        findViewById(R.id.lock_delay_2).setOnClickListener(this);
        findViewById(R.id.lock_delay_3).setOnClickListener(this);
        findViewById(R.id.lock_delay_4).setOnClickListener(this);

        lockTime1Radio = (RadioButton) findViewById(R.id.lock_time_1_bt);
        lockTime2Radio = (RadioButton) findViewById(R.id.lock_time_2_bt);
        lockTime3Check = (CheckBox) findViewById(R.id.lock_time_3_bt);

        lockDelay1Radio = (RadioButton) findViewById(R.id.lock_delay_1_bt);
        lockDelay2Radio = (RadioButton) findViewById(R.id.lock_delay_2_bt);
        lockDelay3Radio = (RadioButton) findViewById(R.id.lock_delay_3_bt);
        lockDelay4Radio = (RadioButton) findViewById(R.id.lock_delay_4_bt);

        lockDelay1View = findViewById(R.id.lock_delay_1);
        lockDelay2View = findViewById(R.id.lock_delay_2);
        lockDelay3View = findViewById(R.id.lock_delay_3);
        lockDelay4View = findViewById(R.id.lock_delay_4);
        lockDelay1Text = (TextView) findViewById(R.id.lock_delay_1_tv);
        lockDelay2Text = (TextView) findViewById(R.id.lock_delay_2_tv);
        lockDelay3Text = (TextView) findViewById(R.id.lock_delay_3_tv);
        lockDelay4Text = (TextView) findViewById(R.id.lock_delay_4_tv);
        delaySettingsView = findViewById(R.id.lock_delay_settings);
    }

    /**
     * Stores the flag. Enabling also restores the remembered delay, which defaults to
     * lock.after_exit_3 (index 3, 180 seconds). Disabling writes no mode, so callers must set one
     * themselves.
     */
    private void setLockEnabled(boolean enable) {
        LockPreferences prefs = LockPreferences.getInstance(this);
        prefs.setLockAfterScreen(enable);
        if (enable) {
            String lockTime = readDelayTime();
            int index = timeKeys.indexOf(lockTime);
            applyLockDelay(index);
        }
        ProxyHolder.getInstance(AnalyticsEvents.class).onLockAfterScreen(enable ? "on" : "off");
    }

    /**
     * Falls back to lock.after_exit_3 when no delay has been saved.
     */
    private String readDelayTime() {
        LockPreferences prefs = LockPreferences.getInstance(this);
        String lockTime = (String) prefs.getPreference("key_lock_delay_time", "lock.after_exit_3", String.class);
        return lockTime;
    }

    @Override
    public void onClick(View v) {
        // Every branch ends in refreshUi, which normalizes the result, followed by a broadcast.
        final int id = v.getId();
        if (id == R.id.lock_time_1) {
            setLockEnabled(true);
        } else if (id == R.id.lock_time_2) {
            setLockEnabled(false);
            // Disabling alone leaves the old mode stored, so index 0 is written explicitly.
            applyLockDelay(0);
        } else if (id == R.id.lock_time_3) {
            // Reads the checkbox state from before this click. Checked turns delay off with index
            // 5. Unchecked enables lock-after-screen and restores the remembered delay, even if
            // the flag was off.
            if (lockTime3Check.isChecked()) {
                applyLockDelay(5);
            } else {
                setLockEnabled(true);
            }
        } else if (id == R.id.lock_delay_1) {
            // Rows 1 to 4 map straight to indices 1 to 4; refreshUi makes them clickable only
            // while the delay checkbox is checked.
            applyLockDelay(1);
        } else if (id == R.id.lock_delay_2) {
            applyLockDelay(2);
        } else if (id == R.id.lock_delay_3) {
            applyLockDelay(3);
        } else if (id == R.id.lock_delay_4) {
            applyLockDelay(4);
        }
        refreshUi();
        notifyModeChanged();
    }
}

/*
 * Lets the user choose when app lock engages, keeping the delay switch in its own preference,
 * key_lock_delay_enable, rather than deriving it from the mode index. The current mode, the
 * remembered delay and the two flags live in LockPreferences. Each click or switch change writes
 * them, calls refreshUi to redraw from them, and notifies LockManager. lockModes and delaySeconds
 * share indices: 0 locks on exit, 1 to 4 delay by 30 to 300 seconds, and 5 is lock-after-screen
 * without delay.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 应用锁加锁时机设置界面
 */
public class LockTimeSettingActivityX extends MajorActivity implements View.OnClickListener {

    /**
     * Analytics labels for onLockDelay, indexed like lockModes.
     */
    private String[] delaySeconds = {
            "0", "30", "60", "180", "300", "none"
    };
    /**
     * Stored mode values; positions 0 to 5 are the indices that applyLockMode and saveDelayTime
     * take.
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
     * Assigned in onCreate and used by every read and write below.
     */
    private LockPreferences prefs;
    private SwitchCompat lockTime3Switch;
    private RadioButton lockTime1Radio;
    private RadioButton lockTime2Radio;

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
        prefs = LockPreferences.getInstance(this);
        timeKeys = Arrays.asList(lockModes);
        // One-time migration guarded by a flag that defaults to true and is cleared afterwards. If
        // the stored mode is a delay (index 1 to 4), the switch flag is turned on and that index
        // becomes the remembered delay. Example: mode lock.after_exit_1 turns delay on and
        // remembers index 2.
        boolean compatible = ((Boolean) prefs.getPreference("intruder_compatibility", Boolean.TRUE, Boolean.class)).booleanValue();
        if (compatible) {
            // 一次性兼容：旧设置处于延迟锁定模式时开启延迟开关
            String lockMode = prefs.getLockMode();
            int index = timeKeys.indexOf(lockMode);
            if (index > 0 && index < 5) {
                setDelayEnabled(true);
                saveDelayTime(index);
            }
            prefs.putPreference("intruder_compatibility", Boolean.FALSE);
        }
        refreshUi();
    }

    /**
     * Needs the views from onInitView. The switch and delay radios are refreshed only while
     * lock-after-screen is on. With it off, the rows are hidden and the switch keeps its last
     * state, which still decides the row colours.
     */
    private void refreshUi() {
        boolean lockScreen = prefs.isLockAfterScreen();
        lockTime1Radio.setChecked(lockScreen);
        lockTime2Radio.setChecked(!lockScreen);
        if (lockScreen) {
            // setChecked calls the switch listener only when the state changes. The listener then
            // saves the matching mode and runs refreshUi again, which finds the switch equal to
            // the flag and stops.
            lockTime3Switch.setChecked(isDelayEnabled());
            String timekey = readDelayTime();
            int index = timeKeys.indexOf(timekey);
            if (lockTime3Switch.isChecked()) {
                // Remembered delay indices 1 to 4 select radios 0 to 3, and index 5 clears them
                // all; with the switch off, no delay radio is checked.
                checkDelayButton((index == 5) ? -1 : index - 1);
            } else {
                checkDelayButton(-1);
            }
        }
        delaySettingsView.setVisibility(lockScreen ? View.VISIBLE : View.GONE);
        Resources resources = getResources();
        int unable = resources.getColor(R.color.unable_text);
        int normal = resources.getColor(R.color.black_title);
        // Delay rows are clickable and drawn in the normal colour only while the switch is on.
        if (lockTime3Switch.isChecked()) {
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

    private boolean isDelayEnabled() {
        // Defaults to false when nothing was stored.
        return ((Boolean) prefs.getPreference("key_lock_delay_enable", Boolean.FALSE, Boolean.class)).booleanValue();
    }

    private String readDelayTime() {
        // Defaults to lock.after_exit_3, index 3 (180 seconds).
        return (String) prefs.getPreference("key_lock_delay_time", "lock.after_exit_3", String.class);
    }

    /**
     * Checks the radio at checkItem and clears the others; any value outside 0 to 3 clears all
     * four.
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

    private void setDelayEnabled(boolean enable) {
        prefs.putPreference("key_lock_delay_enable", Boolean.valueOf(enable));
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
        lockTime3Switch = (SwitchCompat) findViewById(R.id.lock_time_3_bt);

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

        // Switching off stores mode 5 (lock after screen, no delay); switching on restores the
        // remembered delay as the mode. The mode is written before the flag, and refreshUi then
        // reads both.
        lockTime3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    applyLockMode(5);
                    setDelayEnabled(false);
                } else {
                    String timekey = readDelayTime();
                    int index = timeKeys.indexOf(timekey);
                    applyLockMode(index);
                    setDelayEnabled(true);
                }
                refreshUi();
                notifyLockChanged();
            }
        });
    }

    /**
     * index must be 0 to 5, the range of both arrays. Writes only the mode key, not the remembered
     * delay; for example, index 4 stores lock.after_exit_5 and reports "300".
     */
    private void applyLockMode(int index) {
        String timekey = timeKeys.get(index);
        prefs.putPreference("lock_mode", timekey);

        ProxyHolder.getInstance(AnalyticsEvents.class).onLockMode("", index);
        ProxyHolder.getInstance(AnalyticsEvents.class).onLockDelay(delaySeconds[index]);
    }

    private void notifyLockChanged() {
        // Passes action code 4 with no arguments to LockManager.
        LockManager.getInstance(this).dispatchAction(4, (String[]) null);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.lock_time_1) {
            // The radio shows the saved state from the last refreshUi, so clicking a row that is
            // already selected writes nothing.
            if (lockTime1Radio.isChecked()) {
                return;
            }
            // Enabling picks the remembered delay when the switch flag is on, otherwise mode 5.
            saveLockEnabled(true);
            if (isDelayEnabled()) {
                String timekey = readDelayTime();
                int index = timeKeys.indexOf(timekey);
                applyLockMode(index);
            } else {
                applyLockMode(5);
            }
        } else if (id == R.id.lock_time_2) {
            if (lockTime2Radio.isChecked()) {
                return;
            }
            // Turning lock-after-screen off keeps the switch flag and the remembered delay, so
            // turning it back on restores them.
            saveLockEnabled(false);
            applyLockMode(0);
        } else if (id == R.id.lock_time_3) {
            // The switch's own listener saves the mode, refreshes the rows and notifies the engine.
            lockTime3Switch.toggle();
            return;
        } else if (id == R.id.lock_delay_1) {
            // Each delay row saves its index both as the current mode and as the remembered delay,
            // so switching delay off and on returns to the same row.
            applyLockMode(1);
            saveDelayTime(1);
        } else if (id == R.id.lock_delay_2) {
            applyLockMode(2);
            saveDelayTime(2);
        } else if (id == R.id.lock_delay_3) {
            applyLockMode(3);
            saveDelayTime(3);
        } else if (id == R.id.lock_delay_4) {
            applyLockMode(4);
            saveDelayTime(4);
        }
        refreshUi();
        notifyLockChanged();
    }

    private void saveLockEnabled(boolean enable) {
        prefs.setLockAfterScreen(enable);
        ProxyHolder.getInstance(AnalyticsEvents.class).onLockAfterScreen(enable ? "on" : "off");
    }

    private void saveDelayTime(int index) {
        // Stores the key at index, which the callers here keep between 1 and 4, for readDelayTime
        // to return later.
        String lockTime = timeKeys.get(index);
        prefs.putPreference("key_lock_delay_time", lockTime);
    }
}

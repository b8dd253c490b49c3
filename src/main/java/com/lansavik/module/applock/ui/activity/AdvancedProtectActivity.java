/*
 * Screen that leads the user through extra protection steps: the accessibility service, a vendor
 * auto-start page and, on some ROMs, the floating-window permission. onInitView builds each row,
 * hides rows whose settings screen is absent or can't be resolved, then numbers the rows that are
 * still visible. onResume reads the real accessibility and app-op states back into the checkboxes
 * and copies the accessibility state into the "add_function" preference. alertSupported is set
 * during view setup and decides whether onResume touches the alert checkbox.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AccessibilityHelper;
import com.lansavik.module.applock.lockutil.AppOpsChecker;
import com.lansavik.module.applock.lockutil.FloatWindowHelper;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.lockcommon.util.AccessChecker;
import com.lansavik.sta.analytics.ProxyHolder;

/**
 * 高级防护，自启动。
 */
public class AdvancedProtectActivity extends MajorActivity {

    CheckBox protectCheckBox, alertCheckBox;

    /**
     * Set only by initAlertPermission, when a matching ROM also has a resolvable alert-permission
     * intent. While it is false, onResume leaves alertCheckBox alone.
     */
    boolean alertSupported = false;

    @Override
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The system state is what counts: the checkbox follows it, and the stored flag is
        // rewritten only when the two differ. For example, if the stored value is true but the
        // service is now off, false is written and "off" is logged.
        boolean enabled = AccessibilityHelper.isAccessibilityServiceEnabled(this);
        protectCheckBox.setChecked(enabled);
        if (isAutoStartEnabled(this) != enabled) {    // 保持数据一致
            setAutoStartEnabled(this, enabled);
        }

        if (alertSupported) {
            boolean allowed = AppOpsChecker.isAppOpAllowed(activity);
            alertCheckBox.setChecked(allowed);
        }
    }

    /**
     * Reads "add_function" from the default shared preferences and returns false when the key is
     * unset.
     */
    public boolean isAutoStartEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("add_function", false);
    }

    public void setAutoStartEnabled(Context context, boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("add_function", enabled);
        // commit writes synchronously, so the new value is saved before the toggle event is
        // logged.
        editor.commit();
        ProxyHolder.getInstance(AnalyticsEvents.class).logAdvancedProtectToggle(
                (enabled ? "on" : "off"));
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_advanced_protect);

        // 辅助功能检测
        protectCheckBox = (CheckBox) findViewById(R.id.advanced_2_cb);

        findViewById(R.id.advanced_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches open the accessibility settings. When the box was checked it is
                // also cleared, and onResume sets it again from the real service state when the
                // user comes back.
                if (!protectCheckBox.isChecked())
                    AccessibilityHelper.openAccessibilitySettings(AdvancedProtectActivity.this);
                else {
                    AccessibilityHelper.openAccessibilitySettings(AdvancedProtectActivity.this);
                    protectCheckBox.setChecked(false);
                }
                ProxyHolder.getInstance(AnalyticsEvents.class).logAccessibilityClick();
            }
        });

        // 自启动应用检测
        Intent intent = new Intent();
        // The target of the auto-start intent depends on the ROM check. When no check matches, the
        // intent has no target, and the row stays visible only if SystemHelper.isIntentResolvable
        // accepts it.
        if (AccessChecker.isMiui()) {
            findViewById(R.id.miui_tip).setVisibility(View.VISIBLE);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (AccessChecker.isHuawei()) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        } else if(AccessChecker.isFlyme()) {
            FloatWindowHelper.prepareFlyme(this);
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe","com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", getPackageName());
        }
        if (!SystemHelper.isIntentResolvable(this, intent)) {
            findViewById(R.id.advanced_3).setVisibility(View.GONE);
        }
        // Copied into a final local because the anonymous listener below can only capture final
        // variables.
        final Intent autoStartIntent = intent;
        findViewById(R.id.advanced_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed launch is only logged, and the tips screen below opens either way.
                try {
                    startActivity(autoStartIntent);
                } catch (Exception e) {
                    Logger.getInstance().error("mythgo auto start page failed" + e.toString());
                }

                TipsHelpActivity.start(AdvancedProtectActivity.this, new int[]{
                       R.drawable.bg_guide_auto_start
                   }
                );
                ProxyHolder.getInstance(AnalyticsEvents.class).logAutoStartClick();
            }
        });

        // Rows must be hidden before updateStepNumbers runs, because that method numbers only the
        // rows that are visible.
        if (!AccessibilityHelper.hasAccessibilitySettings(this)) {
            findViewById(R.id.advanced_2).setVisibility(View.GONE);
        }

        // These two calls run last because the step numbering reads the visibility set by every
        // earlier step, including the alert row.
        initAlertPermission();

        updateStepNumbers();
    }

    /**
     * 悬浮窗权限
     */
    private void initAlertPermission() {
        alertCheckBox = (CheckBox) findViewById(R.id.advanced_4_cb);
        // The alert row is offered only when AccessChecker.isMiui() or isFlyme() is true and
        // FloatWindowHelper's intent resolves. Otherwise alertSupported stays false, and the row
        // and its tip are hidden below.
        if (AccessChecker.isMiui() || AccessChecker.isFlyme()) {
            final Intent alertIntent = FloatWindowHelper.getAlertPermissionIntent(activity);
            if (SystemHelper.isIntentResolvable(activity, alertIntent)) {
                alertSupported = true;
                findViewById(R.id.advanced_4).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(alertIntent);
                            // The tips screen opens only when the app op is still not allowed
                            // right after the settings page was launched.
                            if (!AppOpsChecker.isAppOpAllowed(activity)) {
                                TipsHelpActivity.start(AdvancedProtectActivity.this, new int[]{
                                                FloatWindowHelper.getTipIconRes()
                                        }
                                );
                            }
                        } catch (Exception e) {
                            Logger.getInstance().debug("myth go set alert permission failed" + e.toString());
                        }
                    }
                });
                // Sets the initial state here; onResume refreshes it each time the screen returns.
                boolean allowed = AppOpsChecker.isAppOpAllowed(activity);
                alertCheckBox.setChecked(allowed);
            }
        }

        if (!alertSupported) {
            findViewById(R.id.advanced_4).setVisibility(View.GONE);
            findViewById(R.id.advanced_4_tip).setVisibility(View.GONE);
        } else {
            TextView tipView = (TextView) findViewById(R.id.advanced_4_tip);
            // The tip text is formatted with the display name of the detected ROM.
            if (AccessChecker.isMiui()) {
                tipView.setText(getString(R.string.rom_tip, "MIUI"));
            } else if (AccessChecker.isFlyme()) {
                tipView.setText(getString(R.string.rom_tip, "Flyme"));
            }
        }
    }

    /**
     * Gives step badges in the display order advanced_4, advanced_1, advanced_2, advanced_3 and
     * skips hidden rows. For example, with advanced_4 and advanced_2 hidden, advanced_1 gets num_1
     * and advanced_3 gets num_2. Four rows can increase the counter at most four times, which
     * matches the array length.
     */
    private void updateStepNumbers() {
        int[] nums = new int[] {
                R.drawable.num_1,
                R.drawable.num_2,
                R.drawable.num_3,
                R.drawable.num_4
        };
        int num = 0;
        if (findViewById(R.id.advanced_4).getVisibility() == View.VISIBLE) {
            findViewById(R.id.advanced_4_num).setBackgroundResource(nums[num++]);
        }
        if (findViewById(R.id.advanced_1).getVisibility() == View.VISIBLE) {
            findViewById(R.id.advanced_1_num).setBackgroundResource(nums[num++]);
        }
        if (findViewById(R.id.advanced_2).getVisibility() == View.VISIBLE) {
            findViewById(R.id.advanced_2_num).setBackgroundResource(nums[num++]);
        }
        if (findViewById(R.id.advanced_3).getVisibility() == View.VISIBLE) {
            findViewById(R.id.advanced_3_num).setBackgroundResource(nums[num++]);
        }
    }
}

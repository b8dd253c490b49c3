/*
 * Shows the lock-screen settings page and binds three checkboxes and a wallpaper row to a shared
 * LockConfig held in the injected settings field. Every resume reloads each checkbox from
 * LockConfig and sets its listener again, so changes made on system permission screens show up on
 * return. The lock-screen switch also shows or hides the notification row. The notification switch
 * sends the user to notification-listener or accessibility settings when the access it needs is
 * missing.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AccessibilityHelper;
import com.lansavik.module.applock.lockutil.NotificationListenerHelper;
import com.lansavik.module.applock.wallpaper.WallpaperActivity;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.sta.analytics.ProxyHolder;

public class LockScreenSettingActivity extends LockBaseActivity {
	/**
	 * Filled by ModuleInjector.inject in onCreate; setupViews reads it on resume, which the
	 * activity lifecycle runs after onCreate.
	 */
	@Inject(value = "configure")
	private LockConfig settings;
	private boolean permissionPending = false;

	@Override
	protected void onInitView() {
		setContentView(R.layout.layout_lockscreen_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_lockscreen);
		ModuleInjector.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupViews();
	}

	/**
	 * Runs on each resume, reloading every checkbox from LockConfig and setting its listeners
	 * again.
	 */
	private void setupViews() {
		findViewById(R.id.prevent_notifi).setVisibility(View.GONE);
		// The notification row follows the stored lock-screen flag here and the switch afterwards.
		setNotifiVisible(settings.isLockScreenEnabled());

		findViewById(R.id.lockscreen_wallpaper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProxyHolder.getInstance(AnalyticsEvents.class).onWallpaperClick();
						startActivity(new Intent(activity, WallpaperActivity.class));
					}
				});

		CheckBox lockscreen = (CheckBox) findViewById(R.id.lockscreen_switch_checkbox);
		lockscreen.setChecked(settings.isLockScreenEnabled());
		lockscreen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ProxyHolder
								.getInstance(AnalyticsEvents.class)
								.onLockScreenSwitch(isChecked ? "on"
										: "off");
						settings.setLockScreenEnabled(isChecked);
						setNotifiVisible(isChecked);
					}
				});
		CheckBox noNotifi = (CheckBox) findViewById(R.id.prevent_notifi_checkbox);
		// The checkbox is the inverse of the stored flag: checked means notifications are not
		// allowed.
		noNotifi.setChecked(!settings.isNotificationAllowed());
		noNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setNotificationAllowed(!isChecked);
			}
		});
		CheckBox popNotifi = (CheckBox) findViewById(R.id.lockscreen_notifi_checkbox);
		// Shown checked only when the stored setting is on and the access that hasNotifiPermission
		// tests is granted, so a setting saved as on still shows off until access is granted.
		popNotifi.setChecked(hasNotifiPermission() && settings.isLockScreenNotificationEnabled());
		popNotifi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ProxyHolder
								.getInstance(AnalyticsEvents.class)
								.onLockScreenNotifySwitch(isChecked ? "on"
										: "off");
						if (isChecked) {
							// Picks the same route as hasNotifiPermission: notification-listener
							// settings when they can be opened, otherwise accessibility settings
							// if the device has them and the service is off.
							if (NotificationListenerHelper.canOpenNotificationSettings(LockScreenSettingActivity.this)) {
								if (!NotificationListenerHelper.isNotificationListenerEnabled(LockScreenSettingActivity.this)) {
									NotificationListenerHelper.openNotificationListenerSettings(LockScreenSettingActivity.this);
									permissionPending = true;
								}
							} else {
								if (AccessibilityHelper.hasAccessibilitySettings(LockScreenSettingActivity.this)
										&& !AccessibilityHelper.isAccessibilityServiceEnabled(LockScreenSettingActivity.this)) {
									AccessibilityHelper.openAccessibilitySettings(LockScreenSettingActivity.this);
									permissionPending = true;
								}
							}
							// Stored as on even while access is still missing; the next onResume
							// shows the box checked only once access is granted.
							settings.setLockScreenNotificationEnabled(true);
						} else {
							settings.setLockScreenNotificationEnabled(isChecked);
							// The setting was just stored as false, so this evaluates to false and
							// leaves the box unchecked; the state does not change, so the listener
							// is not called again.
							buttonView.setChecked(hasNotifiPermission()
									&& settings.isLockScreenNotificationEnabled());
						}
					}
				});

	}

	void setNotifiVisible(boolean visible) {
		findViewById(R.id.lockscreen_notifi).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes the same branch as the checked listener, so the box reflects whichever access that
	 * device route needs.
	 */
	private boolean hasNotifiPermission() {
		if (NotificationListenerHelper.canOpenNotificationSettings(this)) {
			return NotificationListenerHelper.isNotificationListenerEnabled(this);
		}
		return AccessibilityHelper.isAccessibilityServiceEnabled(this);
	}

}

/*
 * Wraps the private SharedPreferences file "lock_mode" as a process-wide singleton for the app
 * lock settings. The typed getters read the stored value on each call through getPreference, with
 * a default. Hide and disguise modes are read once in the constructor and held in fields, and
 * setDisguiseMode updates both its field and the stored value. putPreference and readPreference
 * choose the SharedPreferences method from the runtime type of the value or default.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansavik.general.AppPaths;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.util.Logger;

import java.io.File;

public class LockPreferences {

	private static final Object	LOCK												= new Object();
	public static final String		APP_DIR											= AppPaths.sdcardDir + File.separator + "lansavik" + File.separator + "onelocker";
	public static final String		SETTINGS_FILE									= APP_DIR + File.separator + "settings.dat";

	private static volatile LockPreferences	instance											= null;

	/**
	 * 锁屏生效
	 */
	private String								lockAfterScreenKey							= "lock_after_screen";
	private int											channel;
	private SharedPreferences					prefs;
	private boolean									hideMode;
	private boolean									disguiseMode;

	public static LockPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					// Uses the application context, so the singleton holds no Activity.
					instance = new LockPreferences(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private LockPreferences(Context context) {
		// channel is read once, so isSpecialChannel sees the value from creation time.
		channel = GeneralPrefs.getChannel(context);
		prefs = context.getSharedPreferences("lock_mode", Context.MODE_PRIVATE);
		loadSettings();
	}

	private void loadSettings() {
		hideMode = (Boolean) readPreference("key_hide_mode_setting", false);
		disguiseMode = (Boolean) readPreference("key_disguise_mode_setting", false);
	}

	public boolean isSpecialChannel() {
		return channel == 2020;
	}

	public String getLockMode() {
		return (String) getPreference("lock_mode", "lock.after_exit_none", String.class);
	}

	/**
	 * Chooses the getter from type, not from defValue, so defValue must match it. Returns null
	 * when type is none of the five listed classes or the read throws, for example when the key
	 * was stored as another type. Unboxing that null in the getters below would then throw a
	 * NullPointerException.
	 */
	public Object getPreference(String key, Object defValue, Class type) {
		Object value = null;
		try {
			if (Boolean.class.isAssignableFrom(type)) {
				value = prefs.getBoolean(key, (Boolean) defValue);
			} else if (Integer.class.isAssignableFrom(type)) {
				value = prefs.getInt(key, (Integer) defValue);
			} else if (Float.class.isAssignableFrom(type)) {
				value = prefs.getFloat(key, (Float) defValue);
			} else if (String.class.isAssignableFrom(type)) {
				value = prefs.getString(key, (String) defValue);
			} else if (Long.class.isAssignableFrom(type)) {
				value = prefs.getLong(key, (Long) defValue);
			}
		} catch (Exception e) {
			Logger.getInstance().error(key + e);
		}

		return value;
	}

	/**
	 * 是否开启提示
	 * 
	 * @return true:开启，false:不开启
	 */
	public boolean isPromptEnabled() {
		if (channel != 2020) {
		}

		return (Boolean) getPreference("lock_setting.prompt", true, Boolean.class);
	}

	/**
	 * 是否开启刺客模式
	 * 
	 * @return true:开启，false:不开启
	 */
	public boolean isIntruderAlertEnabled() {
		return (Boolean) getPreference("lock_setting.intruder", false, Boolean.class);
	}

	/**
	 * 输错密码次数
	 * 
	 * @return 错误次数
	 */
	public int getErrorTime() {
		// Defaults to 1 when the key was never written.
		return (Integer) getPreference("lock_setting.errorTime", 1, Integer.class);
	}

	public boolean isLockAfterScreen() {
		return (Boolean) getPreference(lockAfterScreenKey, true, Boolean.class);
	}

	public void setLockAfterScreen(boolean value) {
		putPreference(lockAfterScreenKey, value);
	}

	/**
	 * 是否开启伪装模式
	 * 
	 * @return true:开启，false:不开启
	 */
	public boolean isDisguiseMode() {
		return disguiseMode;
	}

	/**
	 * Updates the cached field first, so isDisguiseMode reflects the change at once.
	 */
	public void setDisguiseMode(boolean enable) {
		disguiseMode = enable;
		putPreference("key_disguise_mode_setting", enable);
	}

	/**
	 * A value of any other type, or null, writes nothing, though the editor is still applied.
	 */
	public void putPreference(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		editor.apply();
		editor.commit();
	}

	/**
	 * Works like getPreference but chooses the getter from def. A null def, or any read error,
	 * returns null without logging.
	 */
	public Object readPreference(String key, Object def) {
		Object value = null;
		try {
			if (def instanceof Boolean) {
				value = prefs.getBoolean(key, (Boolean) def);
			} else if (def instanceof Integer) {
				value = prefs.getInt(key, (Integer) def);
			} else if (def instanceof Long) {
				value = prefs.getLong(key, (Long) def);
			} else if (def instanceof Float) {
				value = prefs.getFloat(key, (Float) def);
			} else if (def instanceof String) {
				value = prefs.getString(key, (String) def);
			}
		} catch (Exception e) {
		}
		return value;
	}

}

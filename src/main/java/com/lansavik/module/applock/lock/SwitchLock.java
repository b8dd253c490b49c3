/*
 * Locks the system switches (Wi-Fi, Bluetooth, mobile data, master sync) and incoming calls in the
 * way apps are locked. A map of AppLockState, keyed by switch, records for each key whether it is
 * locked, its status, a time and which change the user tried to make. Broadcasts go to
 * dispatchIntent, which posts them to the base handler. applyLock reverts a change to a locked
 * switch and queues its key. A thread started by startMonitor runs monitorTick every 100 ms: it
 * shows the lock screen for the newest queued key and re-arms the older ones, and applyState with
 * command 0 later carries out the change that was reverted.
 */
package com.lansavik.module.applock.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.setting.AppEntry;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.ui.activity.DialogActivity;
import com.lansavik.module.lockcommon.util.AppLabelResolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开关应用锁。
 */
public class SwitchLock extends LockBase {

	/**
	 * Registered only for PHONE_STATE. It sends each intent through dispatchIntent, so call
	 * handling runs on the handler thread like the other broadcasts.
	 */
	public class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dispatchIntent(intent);
		}
	}

	/**
	 * When this is null, refreshLockedApps and updateStates return without doing anything.
	 */
	@Inject(value = "applock")
	private ServiceModule lockedAppProvider;

	/**
	 * Keyed by the short names that mapSwitchKey returns ("wifi", "bluetooth", "mobiledata",
	 * "sync", "call"). Guarded by stateLock.
	 */
	private HashMap<String, AppLockState> states = new HashMap<String, AppLockState>();
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Keys waiting for a lock screen, with the newest last and at most one copy of each. Guarded
	 * by queueLock. queueLock is taken only on its own or while stateLock is already held.
	 */
	private ArrayList<String> pendingQueue = new ArrayList<String>();
	/**
	 * These Integer objects serve only as monitors for synchronized blocks.
	 */
	private Integer stateLock = new Integer(0), queueLock = new Integer(0),
			startLock = new Integer(0);
	private boolean stopped = false, started = false;
	/**
	 * The key whose lock screen monitorTick is showing, or "" when no key is shown.
	 */
	private String currentPackage = "";
	private PhoneStateReceiver phoneStateReceiver;
	/**
	 * Set on the first RINGING of a call and cleared on the next IDLE.
	 */
	private boolean inCall;
	private AppLockManager lockSettings;
	/**
	 * A cached prompt preference that gates the handling of added and removed packages.
	 * updateStates reloads it.
	 */
	private boolean switcherEnabled;

	public SwitchLock(Context context, LockCallback callback) {
		super(context, callback);
		ModuleInjector.inject(this);

		wifiManager = (WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		lockSettings = AppLockManager.getInstance();
		switcherEnabled = LockPreferences.getInstance(getContext()).isPromptEnabled();
	}

	/**
	 * Statuses 1 and 0 both count as locked. Statuses -1 and -2 do not, and neither do missing or
	 * disabled entries.
	 */
	@Override
	public boolean isLocked(String pkg) {
		AppLockState state;
		synchronized (stateLock) {
			state = states.get(pkg);
			return state != null && state.enabled
					&& (state.status == 1 || state.status == 0);
		}
	}

	@Override
	public boolean isCurrentPackage(String pkg) {
		// An empty currentPackage never matches, so an empty pkg gives false.
		return !TextUtils.isEmpty(currentPackage) && currentPackage.equals(pkg);
	}

	@Override
	public boolean isCurrentLocked(String pkg) {
		return isCurrentPackage(pkg);
	}

	/**
	 * Rebuilds the enabled set from the provider. Every entry is first disabled, then each name
	 * the provider returns is enabled with status 1 and time 0. Entries are never removed, so a
	 * disabled key keeps its switchState.
	 */
	@Override
	public void refreshLockedApps() {
		if (lockedAppProvider == null) {
			return;
		}
		List<String> apps = lockedAppProvider.getNames(getContext());
		// A null list leaves every state as it was. An empty list, by contrast, disables every
		// entry.
		if (apps == null) {
			return;
		}

		AppLockState state;
		String key;
		synchronized (stateLock) {
			{ // 先关闭所有状态
				for (Map.Entry<String, AppLockState> entry : states.entrySet()) {
					entry.getValue().enabled = false;
				}
			}
			{ // 再打开需要锁的开关
				for (int i = 0; i < apps.size(); i++) {
					key = mapSwitchKey(apps.get(i));
					// Names that mapSwitchKey does not know map to "" and are skipped.
					if (TextUtils.isEmpty(key))
						continue;
					state = states.get(key);
					if (state == null) {
						state = new AppLockState();
						states.put(key, state);
					}
					state.enabled = true;
					state.status = 1;
					state.time = 0;
				}
			}
		}
	}

	public void setAppsLocked(String[] pkgs, boolean locked) {
		if (pkgs == null || pkgs.length == 0) {
			return;
		}

		AppLockState state;
		// For example, intruder mode -1 with lock mode 0 gives -1, so the keys start unlocked. Any
		// other combination gives 1.
		int defLock = getIntruderMode() == -1 && getLockMode() == 0 ? -1 : 1;
		String key;
		synchronized (stateLock) {
			for (int i = 0; i < pkgs.length; i++) {
				key = mapSwitchKey(pkgs[i]);
				if (TextUtils.isEmpty(key))
					continue;
				state = states.get(key);
				if (state == null) {
					state = new AppLockState();
					states.put(key, state);
				}
				// Unlocking keeps the entry in the map but disables it, so countLocked stops
				// counting it.
				state.enabled = locked;
				state.status = defLock;
				state.time = 0;
			}
		}
	}

	@Override
	public void updateStates() {
		if (lockedAppProvider == null) {
			return;
		}
		switcherEnabled = LockPreferences.getInstance(
				getContext()).isPromptEnabled();
		// Read before reloadSettings so that the old values can be compared with the new ones.
		int prevLockMode = getLockMode(), prevIntruderMode = getIntruderMode();
		reloadSettings();
		// -2 is a marker meaning the statuses do not change. A lock mode outside 0–5 leaves it at
		// -2.
		int newLocked = -2;
		if (prevLockMode != getLockMode()) {
			switch (getLockMode()) {
			case 0:
				newLocked = getIntruderMode() == -1 ? -1 : 1;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				newLocked = 1;
				break;
			}
		}
		// A change of intruder mode can override the result above. For example, lock mode changes
		// to 2, which gives 1, while intruder mode changes to -1. The result stays 1, because -1
		// wins only when lock mode is 0.
		if (prevIntruderMode != getIntruderMode()) {
			if (getIntruderMode() == 1) {
				newLocked = 1;
			} else if (getIntruderMode() == -1
					&& getLockMode() == 0) {
				newLocked = -1;
			}
		}

		if (newLocked != -2) {
			synchronized (stateLock) {
				for (Map.Entry<String, AppLockState> entry : states.entrySet()) {
					AppLockState state = entry.getValue();
					// Only enabled entries take the new status. Their time and switchState stay as
					// they are.
					if (!state.enabled)
						continue;
					state.status = newLocked;
				}
			}
		}
	}

	@Override
	public void startReceiver() {
		registerPhoneReceiver();
	}

	@Override
	public void stopReceiver() {
		unregisterPhoneReceiver();
	}

	@Override
	public void startMonitor() {
		// started is never cleared. So at most one monitor thread runs per instance, and none
		// starts again after stopMonitor.
		synchronized (startLock) {
			if (started) {
				return;
			}
			started = true;
		}
		new Thread() {
			@Override
			public void run() {
				// Interrupts are ignored. The loop ends only when stopped is set, which it sees
				// after the current tick and sleep finish.
				while (!stopped) {
					monitorTick();
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	@Override
	public void stopMonitor() {
		stopped = true;
	}

	@Override
	public void dispatchIntent(final Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		Handler handler = getHandler();
		// With no handler the intent is dropped. Actions not listed below are ignored.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					switch (action) {
					case Intent.ACTION_SCREEN_ON:
						onScreenOn();
						break;

					case Intent.ACTION_SCREEN_OFF:
						onScreenOff();
						break;

					case Intent.ACTION_PACKAGE_ADDED:
						onPackageAdded(intent);
						break;

					case Intent.ACTION_PACKAGE_REMOVED:
						onPackageRemoved(intent);
						break;

					case WifiManager.WIFI_STATE_CHANGED_ACTION:
						onWifiState(intent);
						break;
					case "com.android.sync.SYNC_CONN_STATUS_CHANGED":
						onSyncStatus(intent);
						break;
					case "android.intent.action.PHONE_STATE":
						onPhoneState(intent);
						break;
					case BluetoothAdapter.ACTION_STATE_CHANGED:
						onBluetoothState(intent);
						break;
					}
				}
			});
		}
	}

	@Override
	public void onCommand(int cmd, String[] pkgs) {
		// Commands 2 and 3 lock and unlock the given provider names. Command 4 reloads settings.
		// Other codes do nothing.
		switch (cmd) {
		case 2:
			setAppsLocked(pkgs, true);
			break;

		case 3:
			setAppsLocked(pkgs, false);
			break;
		case 4:
			updateStates();
			break;
		}
	}

	/**
	 * Counts enabled entries whatever their status is.
	 */
	@Override
	public int countLocked() {
		int count = 0;
		synchronized (stateLock) {
			for (Map.Entry<String, AppLockState> entry : states.entrySet()) {
				if (entry.getValue().enabled) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Command 0 carries out the change recorded in switchState and then sets status from the lock
	 * mode. Any other command only clears switchState, and command 3 also turns status 0 back into
	 * 1, as monitorTick does for superseded keys.
	 */
	@Override
	public void applyState(int command, String pkg) {
		synchronized (stateLock) {
			boolean found = false;
			AppLockState state = states.get(pkg);
			if (state != null && state.enabled) {
				// These numbers only choose a branch below. "call" has no switch to act on, so it
				// only marks the state as found.
				int key = -1;
				switch (pkg) {
				case "wifi":
					key = 0;
					break;
				case "bluetooth":
					key = 4;
					break;
				case "mobiledata":
					key = 1;
					break;
				case "sync":
					key = 3;
					break;
				case "call":
					key = 2;
					break;
				}
				switch (key) {
				case 1: {// mobile data
					switch (command) {
					// switchState 1 records a blocked attempt to turn the switch off, and 2 an
					// attempt to turn it on. The change is carried out only if the switch is not
					// already in the wanted state.
					case 0: { // 先重置后台状态为用户设置
						boolean enabled = isMobileDataEnabled();
						switch (state.switchState) {
						case 1:
							if (enabled) {
								setMobileDataEnabled(false);
							}
							break;

						case 2:
							if (!enabled) {
								setMobileDataEnabled(true);
							}
							break;
						}
						state.switchState = 3;
						found = true;
						break;
					}

					default: {
						state.switchState = 0;
						found = true;
						break;
					}
					}
					break;
				}

				case 0: {
					switch (command) {
					case 0: {
						int ws = wifiManager.getWifiState();
						switch (state.switchState) {
						case 1: {
							if (ws != WifiManager.WIFI_STATE_DISABLED) {
								wifiManager.setWifiEnabled(false);
							}
							break;
						}

						case 2: {
							if (ws != WifiManager.WIFI_STATE_ENABLED) {
								wifiManager.setWifiEnabled(true);
							}
							break;
						}
						}
						// switchState 3 lets applyLock treat the Wi-Fi broadcast this change
						// causes as expected. It resets to 0 instead of reverting and queueing
						// again.
						state.switchState = 3;
						found = true;
						break;
					}

					default: {
						state.switchState = 0;
						found = true;
						break;
					}
					}
					break;
				}

				case 4: {// blue tooth
					switch (command) {
					case 0: {
						boolean enabled = isBluetoothEnabled();
						switch (state.switchState) {
						case 1:
							if (enabled) {
								setBluetoothEnabled(false);
							}
							break;

						case 2:
							if (!enabled) {
								setBluetoothEnabled(true);
							}
							break;
						}
						state.switchState = 3;
						found = true;
						break;
					}

					default: {
						state.switchState = 0;
						found = true;
						break;
					}
					}
					break;
				}

				case 3: {// sync
					switch (command) {
					case 0: {
						boolean enabled = ContentResolver
								.getMasterSyncAutomatically();
						switch (state.switchState) {
						case 1:
							if (enabled) {
								ContentResolver.setMasterSyncAutomatically(false);
							}
							break;

						case 2:
							if (!enabled) {
								ContentResolver.setMasterSyncAutomatically(true);
							}
							break;
						}
						state.switchState = 3;
						found = true;
						break;
					}

					default: {
						state.switchState = 0;
						found = true;
						break;
					}
					}
					break;
				}
				case 2: {// call
					found = true;
					break;
				}
				default:
					break;
				}

				if (found) {
					switch (command) {
					case 0:
						// Lock mode 1 sets status 1, so the key locks again at once. Any other
						// mode sets -1, which expireStates may move to -2 and then back to 1 in
						// lock modes 2–5.
						if (getLockMode() == 1) {
							state.status = 1;
						} else {
							state.status = -1;
						}
						state.time = getLockTime();
						break;

					case 3:
						// Only a key still being prompted (status 0) is re-armed. Unlocked
						// statuses keep their value.
						if (state.status == 0) {
							state.status = 1;
						}
						break;
					}
				}
			}
		}
		// Runs even when the key is unknown or disabled, so the shown key is always cleared here.
		if (currentPackage.equals(pkg)) {
			currentPackage = "";
		}
	}

	private void registerPhoneReceiver() {
		// Removes any earlier receiver first, so repeated calls to startReceiver never leave two
		// registered.
		unregisterPhoneReceiver();

		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.PHONE_STATE");
		getContext().registerReceiver(phoneStateReceiver, filter);
	}

	private void unregisterPhoneReceiver() {
		if (phoneStateReceiver != null) {
			getContext().unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
	}

	private void onScreenOn() {

	}

	private void onScreenOff() {
		// In intruder mode 1, every enabled key is relocked with time 0 when the screen goes off.
		if (getIntruderMode() == 1) {
			synchronized (stateLock) {
				for (Map.Entry<String, AppLockState> entry : states.entrySet()) {
					AppLockState state = entry.getValue();
					if (!state.enabled)
						continue;
					state.time = 0;
					state.status = 1;
				}
			}
		}
	}

	/**
	 * Starts DialogActivity for a newly added package. It is skipped when prompts are off, when
	 * the package is the current one, or when the locked store already holds it.
	 */
	private void onPackageAdded(Intent intent) {
		if (!switcherEnabled) {
			return;
		}

		String pkg = getPackageFromIntent(intent);
		if (!TextUtils.isEmpty(pkg) && !pkg.equals(currentPackage()) && !getLockedAppStore().contains(pkg)) {
			showUnlockDialog(pkg);
		}
	}

	/**
	 * Removes the package from the locked store, with the same guards except the store check.
	 */
	private void onPackageRemoved(Intent intent) {
		if (!switcherEnabled) {
			return;
		}

		String pkg = getPackageFromIntent(intent);
		if (!TextUtils.isEmpty(pkg) && !pkg.equals(currentPackage())) {
			getLockedAppStore().remove(pkg);
		}
	}

	private void onWifiState(Intent intent) {
		// 0 disabling
		// 1 disabled
		// 2 enabling
		// 3 enabled
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_UNKNOWN);
		// Transitional states are ignored. Only fully enabled or disabled reaches applyLock, with
		// true meaning the switch is now on.
		if (state == WifiManager.WIFI_STATE_ENABLED
				|| state == WifiManager.WIFI_STATE_DISABLED) {
			applyLock("wifi", state == WifiManager.WIFI_STATE_ENABLED);
		}
	}

	private void onBluetoothState(Intent intent) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_ON
				|| state == BluetoothAdapter.STATE_OFF) {
			applyLock("bluetooth", state == BluetoothAdapter.STATE_ON);
		}
	}

	private void onSyncStatus(Intent intent) {
		// No extra from the intent is read. Sync counts as on only when both the background data
		// setting and master auto-sync are on.
		applyLock("sync", connectivityManager.getBackgroundDataSetting()
				&& ContentResolver.getMasterSyncAutomatically());
	}

	/**
	 * The inCall flag makes only the first RINGING of a call queue the "call" key. The next IDLE
	 * clears the flag and broadcasts lock.finish_activity. OFFHOOK changes nothing.
	 */
	private void onPhoneState(Intent intent) {
		if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			TelephonyManager telMgr = (TelephonyManager) getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			switch (telMgr.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				if (!inCall) {
					inCall = true;
					synchronized (stateLock) {
						AppLockState cs = states.get("call");
						// Status 0 with switchState 1 marks the call as being prompted. The queue
						// keeps one copy of the key, moved to the end.
						if (cs != null && cs.enabled && cs.status == 1) {
							cs.status = 0;
							cs.switchState = 1;
							synchronized (queueLock) {
								for (int i = 0; i < pendingQueue.size(); i++) {
									if ("call".equals(pendingQueue.get(i))) {
										pendingQueue.remove(i);
										break;
									}
								}
								pendingQueue.add("call");
							}
						}
					}
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK: // 接听

				break;
			case TelephonyManager.CALL_STATE_IDLE: // 最小状态
				if (inCall) {
					inCall = false;
					getContext().sendBroadcast(new Intent("lock.finish_activity"));
				}
				break;
			}
		}
	}

	/**
	 * Acts only in lock modes 2–5 and runs on every tick. For each enabled key, a time above
	 * getLockTime() is replaced by now. A time earlier than now turns -2 back into 1, and
	 * otherwise -1 becomes -2. For example, time 0 set by refreshLockedApps is always earlier than
	 * now.
	 */
	private void expireStates() {
		synchronized (stateLock) {
			switch (getLockMode()) {
			case 2:
			case 3:
			case 4:
			case 5: {
				long time = System.currentTimeMillis();
				long locktime = getLockTime();
				for (Map.Entry<String, AppLockState> entry : states.entrySet()) {
					AppLockState state = entry.getValue();
					if (!state.enabled)
						continue;
					if (state.time > locktime) {
						state.time = time;
					}
					if (state.time < time) {
						if (state.status == -2) {
							state.status = 1;
						}
						continue;
					}
					if (state.status == -1) {
						state.status = -2;
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * Shows only the newest queued key. Earlier keys go to applyState(3) so that their status
	 * returns to 1. The queue is copied and cleared under queueLock, and applyState runs only
	 * after that lock is released.
	 */
	private void monitorTick() {
		String pkg = "";
		ArrayList<String> earlier = new ArrayList<String>();
		expireStates();
		synchronized (queueLock) {
			if (pendingQueue.size() > 0) {
				for (int i = 0; i < pendingQueue.size() - 1; i++) {
					earlier.add(pendingQueue.get(i));
				}
				pkg = pendingQueue.get(pendingQueue.size() - 1);
				pendingQueue.clear();
			}
		}
		for (int i = 0; i < earlier.size(); i++) {
			applyState(3, earlier.get(i));
		}
		if (!TextUtils.isEmpty(pkg)) {
			currentPackage = pkg;
			AppEntry info = new AppEntry(getSwitchTitle(pkg), "", pkg,
					getSwitchIcon(pkg));

			// Polls every 10 ms for up to 500 rounds, which is at least 5 s of sleep. It shows the
			// lock screen at rounds 0, 50, …, 450, and stops early once the key unlocks or the
			// wait is interrupted.
			if (shouldWaitUnlock()) {
				startWaiting();
				for (int j = 0; j < 500; j++) {
					if (!isLocked(pkg)) {
						break;
					} else {
						if (j % 50 == 0) {
							showLockScreen(null, info);
						}
						if (isWaitInterrupted()) {
							break;
						}
					}
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
				stopWaiting();
			} else {
				showLockScreen(null, info);
			}
		}
	}

	/**
	 * act is a switch key and whenState is the switch's new state, true meaning on. With
	 * switchState 0 and status 1, the change is reverted at once. Outside a call the attempt is
	 * also recorded, status becomes 0 and the key is queued, while during a call the change is
	 * only reverted. States 1 and 2 keep reverting repeated attempts, and state 3 absorbs one
	 * broadcast and resets to 0.
	 */
	private void applyLock(String act, boolean whenState) {
		synchronized (stateLock) {
			AppLockState state = states.get(act);
			if (state != null && state.enabled) {
				switch (state.switchState) {
				case 0: {
					// This local variable hides the inCall field. Its value comes from isInCall().
					boolean inCall = isInCall();
					if (state.status == 1) {
						if (!inCall) { // 在不是call && RESET状态下，才会store up
							state.status = 0;
							state.switchState = whenState ? 2 : 1;
						}
						if (whenState) {
							setSystemSwitch(act, false);
						} else {
							setSystemSwitch(act, true);
						}
						if (!inCall) {
							synchronized (queueLock) {
								for (int i = 0; i < pendingQueue.size(); i++) {
									if (act.equals(pendingQueue.get(i))) {
										pendingQueue.remove(i);
										break;
									}
								}
								pendingQueue.add(act);
							}
						}
					}
					break;
				}

				case 1: {
					if (state.status == 0 && !whenState) {
						setSystemSwitch(act, true);
					}
					break;
				}

				case 2: {
					if (state.status == 0 && whenState) {
						setSystemSwitch(act, false);
					}
					break;
				}
				case 3:
					state.switchState = 0;
					break;
				}
			}
		}
	}

	/**
	 * Keys not listed, including "call", do nothing.
	 */
	private void setSystemSwitch(String act, boolean when) {
		switch (act) {
		case "wifi":
			wifiManager.setWifiEnabled(when);
			break;

		case "bluetooth":
			if (when) {
				bluetoothAdapter.enable();
			} else {
				bluetoothAdapter.disable();
			}
			break;

		case "mobiledata":
			setMobileDataEnabled(when);
			break;

		case "sync":
			ContentResolver.setMasterSyncAutomatically(when);
			break;
		}
	}

	private String getPackageFromIntent(Intent intent) {
		// For example, "package:com.example.app" gives "com.example.app". With no colon, indexOf
		// returns -1, so the whole string is kept. A null data string gives "".
		String pkg = intent.getDataString();
		if (!TextUtils.isEmpty(pkg)) {
			pkg = pkg.substring(pkg.indexOf(":") + 1);
		}
		return pkg != null ? pkg : "";
	}

	/**
	 * The four switches use indexes 0–3 of the switcher title array, and "call" uses index 1 of
	 * the advanced array. Any other key, a missing entry or a resource failure gives "".
	 */
	private String getSwitchTitle(String pkg) {
		String[] switchs = null;
		try {
			switch (pkg) {
			case "wifi":
			case "bluetooth":
			case "mobiledata":
			case "sync":
				switchs = getContext().getResources().getStringArray(
						R.array.lock_switcher_title_array);
				break;

			default:
				switchs = getContext().getResources().getStringArray(
						R.array.lock_advanced_title_array);
				break;
			}

		} catch (Exception e) {
		}
		String title = "";
		if (switchs != null) {
			switch (pkg) {
			case "wifi":
				if (switchs.length > 0 && !TextUtils.isEmpty(switchs[0])) {
					title = switchs[0];
				}
				break;

			case "bluetooth":
				if (switchs.length > 1 && !TextUtils.isEmpty(switchs[1])) {
					title = switchs[1];
				}
				break;

			case "mobiledata":
				if (switchs.length > 2 && !TextUtils.isEmpty(switchs[2])) {
					title = switchs[2];
				}
				break;

			case "sync":
				if (switchs.length > 3 && !TextUtils.isEmpty(switchs[3])) {
					title = switchs[3];
				}
				break;

			case "call":
				if (switchs.length > 1 && !TextUtils.isEmpty(switchs[1])) {
					title = switchs[1];
				}
				break;
			}
		}
		return title;
	}

	private int getSwitchIcon(String pkg) {
		// An unknown key gives 0.
		int icon = 0;
		switch (pkg) {
		case "wifi":
			icon = R.drawable.lock__ic_wifi;
			break;
		case "bluetooth":
			icon = R.drawable.lock__ic_bluetooth;
			break;
		case "mobiledata":
			icon = R.drawable.lock__ic_data;
			break;
		case "sync":
			icon = R.drawable.lock__ic_sync;
			break;
		case "call":
			icon = R.drawable.lock__ic_call;
			break;
		}
		return icon;
	}

	/**
	 * Maps provider names to state keys. null and unknown names give "", which every caller skips.
	 */
	private String mapSwitchKey(String pkg) {
		if (pkg == null) {
			return "";
		}

		switch (pkg) {
		case "lock_switcher.wifi":
			pkg = "wifi";
			break;

		case "lock_switcher.mobile":
			pkg = "mobiledata";
			break;

		case "lock_switcher.bluetooth":
			pkg = "bluetooth";
			break;

		case "lock_switcher.sync":
			pkg = "sync";
			break;
		case "lock_advanced.call":
			pkg = "call";
			break;
		default:
			pkg = "";
			break;
		}
		return pkg;
	}

	private void showUnlockDialog(String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return;
		}

		String activityName = new AppLabelResolver(getContext())
				.getAppLabel(pkg);
		// Nothing starts when no label resolves. FLAG_ACTIVITY_NEW_TASK is required when an
		// activity is started from a context that is not an activity.
		if (!TextUtils.isEmpty(activityName)) {
			Intent intent = new Intent(getContext(), DialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pkg", pkg);
			intent.putExtra("app_name", activityName);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Calls a hidden ConnectivityManager method by reflection. Any failure reports false.
	 */
	private boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		try {
			Class<?> cmClass = Class.forName(connectivityManager.getClass()
					.getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
	}

	/**
	 * Reflection failures are swallowed, so the switch can stay as it was without any notice.
	 */
	private void setMobileDataEnabled(boolean enabled) {
		try {
			final Method method = connectivityManager.getClass()
					.getDeclaredMethod("setMobileDataEnabled",
							Boolean.TYPE);
			method.setAccessible(true);
			method.invoke(connectivityManager, enabled);
		} catch (Exception e) {
		}
	}

	private void setBluetoothEnabled(boolean enabled) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (enabled) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
	}

	private boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * True only for "call" between the first RINGING and the next IDLE that onPhoneState sees. It
	 * does not check whether call locking is enabled.
	 */
	public boolean isInCallLocked(String pkg) {
		return !TextUtils.isEmpty(pkg) && ("call".equals(pkg)) && inCall;
	}

}

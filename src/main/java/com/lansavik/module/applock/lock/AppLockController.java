/*
 * Tracks which packages are locked and, on a background thread that polls the foreground package
 * every 100 ms, shows a lock screen when a locked package comes to the front. Each LockEntry has a
 * numeric state: isLockActive treats 1 and 0 as locked and -1 and -2 as not. checkForeground moves
 * an entry from 1 to 0 when it raises the lock, and onLeaveApp moves it on again; onEvent and
 * setEntryState set -1 with a trigger time. The entries map is guarded by entriesLock and
 * unlockedPackage by unlockLock. Polling begins only after startWatching and ends after
 * stopWatching.
 */
package com.lansavik.module.applock.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.applock.lockutil.ForegroundWatcher;
import com.lansavik.module.applock.lockutil.SecurityCodeProvider;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.ui.activity.AppLockActivityCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序锁管理
 */
public class AppLockController extends LockBase {

	/**
	 * 锁定应用表条目信息表
	 */
	public class LockEntry {
		public String packageName = "";
		public String label = "";

		/**
		 * Set from getTriggerTime(); for delay types other than 0 and 1, checkForeground locks
		 * again once this is not later than the current time.
		 */
		public long lastTriggerTime = 0; // 下次触发时间
		/**
		 * New entries start at 1; checkForeground sets 0 when it raises the lock, and -2 when the
		 * app opens before lastTriggerTime is reached.
		 */
		public int state = 1;
		/**
		 * Disabled entries stay in the map with their state, but only enabled ones are locked or
		 * counted.
		 */
		public boolean enabled = false;
	}

	private ForegroundWatcher foregroundWatcher;
	private LockPreferences settings;
	/**
	 * Keyed by package name.
	 */
	private HashMap<String, LockEntry> entries = new HashMap<String, LockEntry>();
	@Inject(value = "applock")
	private ServiceModule lockStore;
	/**
	 * Last foreground package other than this app's own; it is not replaced while this app is on
	 * top.
	 */
	private String currentPackage = "";
	private String pendingPackage = "";
	/**
	 * Updated only inside the blocking loop of checkForeground, and read by isCurrentTop.
	 */
	private String topPackage = "";
	private String prevPackage = "";
	/**
	 * When set, returning from this app to another does not call onLeaveApp on currentPackage.
	 */
	private String unlockedPackage = "";
	/**
	 * Refreshed every 600 polls, about once a minute; an empty value turns off the matchCount
	 * logic.
	 */
	private String securityCode = "";

	/**
	 * These objects serve only as monitors; each new Integer is a distinct object, so the three
	 * locks are independent.
	 */
	private Integer entriesLock = new Integer(0);
	private Integer unlockLock = new Integer(0);
	private Integer threadLock = new Integer(0);

	// 锁密码计数
	private int matchCount = 0;
	// 重复计数
	private int repeatCount = 0;

	private boolean stopped = false;
	private boolean started = false;

	/**
	 * Set when this app's own package comes to the front, and cleared on the next reading of
	 * another package.
	 */
	private boolean returnedToSelf = false;

	/**
	 * 构建一个新的锁定器
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param mgr
	 *            锁定管理器
	 */
	public AppLockController(Context context, LockManager mgr) {
		super(context, mgr);
		ModuleInjector.inject(this);
		foregroundWatcher = new ForegroundWatcher(getContext());
		settings = LockPreferences.getInstance(getContext());

		stopped = false;
	}

	/**
	 * 更新已锁定程序列表
	 */
	@Override
	public void refreshLockedApps() {
		// Marks every entry disabled, then re-enables those the store names and creates any that
		// are missing; packages the store no longer returns stay in the map, disabled.
		if (lockStore != null) {
			List<String> names = lockStore.getNames(getContext());
			synchronized (entriesLock) {
				for (Map.Entry<String, LockEntry> u : entries.entrySet()) {
					u.getValue().enabled = false;
				}
				if (null != names && names.size() > 0) {
					for (int i=0;i<names.size(); i++) {
						String s = names.get(i);
						LockEntry le = entries.get(s);
						if (null == le) {
							le = new LockEntry();
							le.packageName = new String(s);
							le.lastTriggerTime = 0;
							// A new entry starts unlocked (-1) only when lock type is -1 and delay
							// type is 0; otherwise it starts at 1.
							if (getLockType() != -1
									|| getDelayType() != 0) {
								le.state = 1;
							} else {
								le.state = -1;
							}
							entries.put(s, le);
						}
						le.enabled = true;
					}
				}
			}
		}
	}

	/**
	 * 根据设置变化更新锁定状态
	 */
	@Override
	public void updateLockStates() {
		if (lockStore != null) {
            //记录
			int st2ifdelayid = getDelayType();
			int st2iftrigid = getLockType();

            reloadSettings();

			// -2 means nothing changed, and entries are left alone.
			int newIfCall = -2;

			// Example: delay type going from 0 to 3 gives 1, so every enabled entry locks again.
			if (st2ifdelayid != getDelayType()) {
				switch (getDelayType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        newIfCall = 1;
                        break;
                    case 0:
                        if (getLockType() == -1) {
                            newIfCall = -1;
                        } else {
                            newIfCall = 1;
                        }
                        break;
				}
			}
			// This check runs second and overrides the delay result; a change to lock type -1
			// while delay type is nonzero leaves the earlier result in place.
			if (st2iftrigid != getLockType()) {
                switch (getLockType()) {
                    case 1:
                        newIfCall = 1;
                        break;
                    case -1:
                        if (getDelayType() == 0) {
                            newIfCall = -1;
                        }
                        break;
				}
			}

			if (newIfCall != -2) {
				synchronized (entriesLock) {
					for (Map.Entry<String, LockEntry> it : entries.entrySet()) {
						LockEntry entry = it.getValue();
						if (entry.enabled) {
							entry.state = newIfCall;
						}
					}
				}
			}
		}
	}

	@Override
	public void onPaused() {

	}

	@Override
	public void onResumed() {

	}

	/**
	 * 使某一些程序锁有效或无效
	 * 
	 * @param what
	 *            包名列表
	 * @param enable
	 *            : true-有效; false-无效
	 */
	public void setEnabled(String[] what, boolean enable) {
		if (what == null || what.length == 0) {
			return;
		}

		// Same rule as for new entries in refreshLockedApps.
		int state = (getLockType() == -1 && getDelayType() == 0) ? -1
				: 1;
		synchronized (entriesLock) {
			for (int i=0; i<what.length;i++) {
				String s = what[i];
				LockEntry entry = entries.get(s);
				if (entry == null) {
					// Unlike in refreshLockedApps, packageName is left empty on entries created
					// here.
					entry = new LockEntry();
					entries.put(s, entry);
				}
				entry.enabled = enable;
				entry.state = state;
				entry.lastTriggerTime = 0;
			}
		}
	}

	/**
	 * 重置所有锁定程序状态，并锁定所有应用
	 */
	private void relockAll() {
		// Called on screen off; it acts only when lock type is 1.
		if (getLockType() == 1) {
			synchronized (entriesLock) {
				for (Map.Entry<String, LockEntry> it : entries.entrySet()) {
					LockEntry entry = it.getValue();
					if (entry.enabled) {
						entry.lastTriggerTime = 0;
						entry.state = 1;
					}
				}

				// Clearing currentPackage makes the next reading of the same package count as a
				// fresh entry, so the lock shows again.
				if (!keepCurrentOnScreenOff()) {
					currentPackage = "";
				}
			}
		}
	}

	private void onLeaveApp(String packageName) {
		synchronized (entriesLock) {
			LockEntry entry = entries.get(packageName);
			if (entry != null && entry.enabled) {
				// If the lock was raised but the user left, the entry goes back to 1. A -2 entry
				// becomes -1 and restarts its timer. A -1 entry restarts its timer, and with delay
				// type 1 it locks again at once.
				if (entry.state == 0) {
					entry.state = 1;
				} else if (entry.state == -2) {
					entry.state = -1;
					entry.lastTriggerTime = getTriggerTime();
				} else if (entry.state == -1) {
					entry.lastTriggerTime = getTriggerTime();
					if (getDelayType() == 1) {
						entry.state = 1;
					}
				}
			}
		}
	}

	/**
	 * 检查前台应用，需要时弹出锁定界面
	 */
	private void checkForeground() {
		// Kept so that prevPackage can be restored when this poll is skipped.
		String orage = prevPackage;
		String p = foregroundWatcher.getForegroundPackage();
		// repeatCount counts consecutive identical readings and resets on any change.
		if (!TextUtils.isEmpty(p)) {
			if (prevPackage.equals(p)) {
				++repeatCount;
			} else {
				prevPackage = p;
				repeatCount = 0;
			}
		}

		// matchCount counts consecutive polls whose foreground package equals securityCode; it
		// keeps rising past 3, so the flag is set only on the third match in a row.
		if (!TextUtils.isEmpty(securityCode) && !TextUtils.isEmpty(p)
				&& securityCode.equals(p)) {
			++matchCount;
		} else {
			matchCount = 0;
		}
		if (3 == matchCount) {
			AppLockActivityCallbacks.lockEnabled = true;
		}

		// On the first two consecutive matches the poll is dropped and prevPackage restored, so
		// those readings leave no trace; from the third match on, processing continues.
		if (!TextUtils.isEmpty(securityCode) && !TextUtils.isEmpty(p)
				&& securityCode.equals(p) && matchCount < 3) {
			prevPackage = orage;
			return;
		}

		// During a call, currentPackage is recorded as unlocked so that coming back through this
		// app does not relock it.
		if (isInCall()) {
			synchronized (unlockLock) {
				if (TextUtils.isEmpty(unlockedPackage)
						&& !TextUtils.isEmpty(currentPackage)) {
					unlockedPackage = currentPackage;
				}
			}
		}

		if (!TextUtils.isEmpty(p)) {

			// Leaving this app for another: if nothing was marked unlocked, the previous app
			// counts as left and currentPackage is cleared, so its lock applies anew.
			// unlockedPackage is reset either way.
			if (returnedToSelf && !p.equals(getSelfPackage())) {
				returnedToSelf = false;
				synchronized (unlockLock) {
					if (TextUtils.isEmpty(unlockedPackage)) {
						onLeaveApp(currentPackage);
						currentPackage = "";
					}
					unlockedPackage = "";
				}
			}

			if (!currentPackage.equals(p)) {
				if (p.equals(getSelfPackage())) {
					returnedToSelf = true;
				} else {
					onLeaveApp(currentPackage);

					boolean lw = false;
					synchronized (entriesLock) {
						currentPackage = p;
						LockEntry entry = entries.get(p);
						if (entry != null && entry.enabled) {

							// State 1 means a fresh entry into a locked app, so the lock is raised
							// and the state becomes 0.
							if (entry.state == 1) {
								entry.state = 0;
								lw = true;
							} else if (entry.state == -1
									&& getDelayType() != 0
									&& getDelayType() != 1) {
								// This branch runs only for delay types 2 and up and compares the
								// stored trigger time with now.
								long curTime = System.currentTimeMillis();
								long inCallTime = getTriggerTime();
								// A stored time later than what getTriggerTime returns now is
								// pulled back to now. Example: stored now+5 min with
								// getTriggerTime now+1 min becomes now, so the next test locks.
								if (entry.lastTriggerTime > inCallTime) {
									entry.lastTriggerTime = curTime;
								}
								if (entry.lastTriggerTime <= curTime) {
									entry.state = 0;
									lw = true;
								} else {
									entry.state = -2;
									lw = false;
								}
							}
						}
					}
					// During a call the entry is marked unlocked instead of showing the lock.
					if (isInCall()) {
						setEntryState(p, -1);
					} else if (lw) {
						// In blocking mode the loop polls up to 500 times at 10 ms, about 5 s, and
						// re-shows the lock at z = 0, 50, 100 and so on.
						if (isBlockingMode()) {
							beginBlocking();
							int z = 0;
							while (z < 500) {
								// The loop exits once the entry is unlocked, which moves its state
								// out of 1 and 0.
								if (!isLockActive(p)) {
									break;
								}

								String next = foregroundWatcher.getForegroundPackage();
								if (!TextUtils.isEmpty(next)) {
									topPackage = next;
									if (topPackage.equals(getSelfPackage())) {
										break;
									} else {
										// The user moved to a different app, so the entry goes
										// back to 1 and locks on the next entry.
										if (!topPackage.equals(p)) {
											setEntryState(p, 1);
											break;
										}
									}
								}
								if (z % 50 == 0) {
									showLockScreen(p, null);
								}

								if (isBlockingInterrupted()) {
									break;
								}
								try {
									Thread.sleep(10);
								} catch (Exception e) {
								}
								++z;
							}
							// Reached on every loop exit, including the 500-iteration limit.
							endBlocking();
						} else {
							showLockScreen(p, null);
						}
					}
				}
			}
		}
	}

	/**
	 * 某一应用程序是否已经被锁定
	 * 
	 * @param packageName
	 *            包名
	 */
	public boolean isAppLocked(String packageName) {
		// Reports enabled entries whatever their state.
		synchronized (entriesLock) {
			LockEntry entry = entries.get(packageName);
			return entry != null && entry.enabled;
		}
	}

	/**
	 * 从锁定列表中移除指定的包
	 * 
	 * @param who
	 *            包名
	 */
	public void removeEntry(String who) {
		synchronized (entriesLock) {
			entries.remove(who);
		}
	}

	@Override
	public boolean isLockActive(String who) {
		synchronized (entriesLock) {
			LockEntry entry = entries.get(who);
			return entry != null && entry.enabled
					&& (entry.state == 1 || entry.state == 0);
		}
	}

	@Override
	public boolean isCurrentTop(String who) {
		return matchesLockedPackage(who, true);
	}

	@Override
	public boolean isPreviousTop(String who) {
		// Also true when the previous reading was this app's own package.
		return !TextUtils.isEmpty(prevPackage) && (prevPackage.equals(who) || prevPackage.equals(getSelfPackage()));
	}

	public boolean matchesLockedPackage(String who, boolean caller) {
		// caller lets this app's own package count as a match.
		return !TextUtils.isEmpty(topPackage) && (topPackage.equals(who) || (caller && topPackage.equals(getSelfPackage())));
	}

	public void setEntryState(String who, int state) {
		synchronized (entriesLock) {
			LockEntry entry = entries.get(who);
			// Unknown or disabled packages are ignored.
			if (entry != null && entry.enabled) {
				entry.state = state;
				entry.lastTriggerTime = getTriggerTime();
			}
		}
	}

	@Override
	public void startWatching() {
		// started is never cleared, so only the first call starts a thread.
		synchronized (threadLock) {
			if (started) {
				return;
			}
			started = true;
		}

		new Thread() {
			public void run() {
				// Starts at 600 so the code is fetched on the first pass.
				int x = 600;
				// Waits in 100 ms steps until isReady, or returns if stopped first.
				while (!stopped) {
					if (isReady()) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				while (!stopped) {
					// 600 polls at 100 ms is about 60 s between fetches.
					if (x >= 600) {
						try {
							securityCode = SecurityCodeProvider
									.getCode(getContext());
						} catch (Exception e) {
							securityCode = "";
						}
						x = 0;
					}

					checkForeground();
					++x;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	@Override
	public void stopWatching() {
		// The polling thread checks this flag on its next iteration.
		stopped = true;
	}

	@Override
	public int getLockedCount() {
		int result = 0;
		synchronized (entriesLock) {
			for (Map.Entry<String, LockEntry> it : entries.entrySet()) {
				LockEntry entry = it.getValue();
				if (entry.enabled) {
					++result;
				}
			}
		}
		return result;
	}

	/**
	 * 处理事件
	 */
	@Override
	public void onEvent(int event, String who) {
		if (TextUtils.isEmpty(who)) {
			return;
		}

		LockEntry entry = null;
		synchronized (entriesLock) {
			entry = entries.get(who);
			// Event 0 unlocks the entry and starts its timer. Event 3 clears currentPackage and
			// turns a raised lock (0) back to 1.
			if (entry != null && entry.enabled) {
				switch (event) {
				case 0:
					entry.state = -1;
					entry.lastTriggerTime = getTriggerTime();
					break;

				case 3:
					currentPackage = "";
					if (entry.state == 0) {
						entry.state = 1;
					}
					break;
				}
			}
		}

		// Any known entry, even a disabled one, records who as unlocked, whatever the event code.
		if (entry != null) {
			synchronized (unlockLock) {
				unlockedPackage = new String(who);
			}
		}
	}

	/**
	 * 处理Intent广播
	 */
	@Override
	public void onIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Screen-off handling runs on the handler thread; the intent is dropped when there is
			// no handler.
			Handler thread = getHandler();
			if (thread != null) {
				thread.post(new Runnable() {
					public void run() {
						switch (action) {
						case Intent.ACTION_SCREEN_OFF:
							relockAll();
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public void onCommand(int cmd, String[] what) {
		// 0 enables, 1 disables, 4 reloads settings; other codes are ignored.
		switch (cmd) {
		case 0:
			setEnabled(what, true);
			break;

		case 1:
			setEnabled(what, false);
			break;

		case 4:
			updateLockStates();
			break;
		}
	}
}

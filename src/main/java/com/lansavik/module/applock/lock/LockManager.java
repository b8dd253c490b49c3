/*
 * Owns one AppLockController and one SwitchLock and passes lifecycle calls, intents, commands and
 * events to both, in that order. getInstance creates the shared instance on first use with
 * double-checked locking; getExistingInstance returns it, or null, without creating one. The query
 * methods stop at the first locker that answers true, and countLocked adds both lockers' counts.
 */
package com.lansavik.module.applock.lock;

import android.content.Context;
import android.content.Intent;

import com.lansavik.module.applock.lockutil.AppLockManager;

import java.util.ArrayList;

public class LockManager implements LockCallback {

	/**
	 * volatile so that the unlocked first check in getInstance sees a fully built instance.
	 */
	public static volatile LockManager instance = null;
	private ArrayList<LockBase> lockers = null;

	private static Integer instanceLock = new Integer(0);
	private AppLockController appLock;
	private SwitchLock switchLock;
	private AppLockManager config;

	/**
	 * 实例化锁定管理器
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	public static LockManager getInstance(Context context) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new LockManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取现有锁定器实例
	 */
	public static LockManager getExistingInstance() {
		synchronized (instanceLock) {
			return instance;
		}
	}

	/**
	 * The app lock is added first, so it receives every dispatch before the switch lock.
	 */
	public LockManager(Context context) {

		lockers = new ArrayList<LockBase>();
		config = AppLockManager.getInstance();
		appLock = new AppLockController(context, this);
		switchLock = new SwitchLock(context, this);

		lockers.add(appLock);
		lockers.add(switchLock);
	}

	/**
	 * 开始锁定
	 */
	public void onStart() {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).start();
		}
	}

	/**
	 * 停止锁定
	 */
	public void onStop() {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).stop();
		}
	}

	/**
	 * 暂停锁定
	 */
	public void onPauseAll() {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).pause();
		}
	}

	/**
	 * 恢复锁定
	 */
	public void onResumeAll() {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).resume();
		}
	}

	/**
	 * 处理Intent消息
	 * 
	 * @param intent
	 *            收到的Intent
	 */
	public void dispatchIntent(Intent intent) {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).onIntent(intent);
		}
	}

	/**
	 * 将命令下发到所有锁定器
	 * 
	 * @param cmd
	 *            命令码
	 * @param what
	 *            具体内容
	 */
	public void dispatchAction(int cmd, String[] what) {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).onCommand(cmd, what);
		}
	}

	/**
	 * 计算已经锁定的所有应用程序和通讯功能
	 */
	public int countLocked() {
		int num = 0;
		for (int i=0; i<lockers.size();i++) {
			num += lockers.get(i).getLockedCount();
		}
		return num;
	}

	/**
	 * Only the app lock is consulted here, unlike anyLockedEntry.
	 */
	public boolean isAppLocked(String what) {
		return appLock.isAppLocked(what);
	}

	public void removeApp(String what) {
		appLock.removeEntry(what);
	}

	public boolean isSwitchLocked(String what) {
		return switchLock.isInCallLocked(what);
	}
	
	/**
	 * Each result overwrites the last, and the loop stops at the first true; with no lockers the
	 * result is false.
	 */
	public boolean anyLockedEntry(String who) {
		boolean locked = false;
		for (int i=0; i<lockers.size();i++) {
			locked = lockers.get(i).isLockActive(who);
			if (locked) {
				break;
			}
		}
		return locked;
	}

	public boolean anyAllowed(String who) {
		boolean allowed = false;
		for (int i=0; i<lockers.size();i++) {
			allowed = lockers.get(i).isCurrentTop(who);
			if (allowed) {
				break;
			}
		}
		return allowed;
	}

	public boolean anyPrevious(String who) {
		boolean result = false;
		for (int i=0; i<lockers.size();i++) {
			result = lockers.get(i).isPreviousTop(who);
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Every locker gets the event; each one ignores packages it does not know.
	 */
	public void dispatchEventForApp(int event, String what) {
		for (int i=0; i<lockers.size();i++) {
			lockers.get(i).onEvent(event, what);
		}		
	}
}

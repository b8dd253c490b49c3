/*
 * Lock element whose attach and detach hooks only pass through to LockElement.
 */
package com.lansavik.module.lockscreen.bean.element;

/**
 * 用于开锁的View元素
 */
public class UnlockViewElement extends LockElement {

	@Override
	public void notifyDetached() {
		super.notifyDetached();
	}

	@Override
	public void notifyAttached() {
		super.notifyAttached();
	}

}

/*
 * Base state shared by lockscreen elements: layout numbers, layer, priority, type, tag, the active
 * flag and a weak reference to the element's LockView. Subclasses react through hooks. setActive
 * calls onActiveChanged only on a real change, refresh reloads content, release frees view
 * resources, and notifyAttached and notifyDetached forward to a single optional attach listener.
 * setVisible and getContext2 do nothing or return null once the view is unset or collected.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.Context;
import android.view.View;

import com.lansavik.module.lockscreen.action.LockController;
import com.lansavik.module.lockscreen.view.LockView;

import java.lang.ref.WeakReference;

public abstract class LockElement implements IElement {

	private int type = 0;
	private int width;
	private int height;
	private boolean active = false;
	private int coordX;
	private int coordY;
	/**
	 * Weak, so the element never keeps its view alive; every read through getView2 must allow for
	 * null.
	 */
	private WeakReference<LockView> viewRef;
	private boolean locked;
	/**
	 * Holds one listener only; a later setAttachListener replaces the earlier one.
	 */
	private IElement$OnAttachStateChangedListener attachListener;
	private int tag = 0;

	private int layer;
	private int priority;
	private String name;
	private int offsetRight;
	private int offsetTop;
	private int gravity;

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	public void setAttachListener(IElement$OnAttachStateChangedListener attachListener) {
		this.attachListener = attachListener;
	}

	public void setView(LockView view) {
		this.viewRef = new WeakReference<LockView>(view);
	}

	@Override
	public void attachTo(Object object) {

	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setActive(boolean active) {
		// The equality check means repeated calls with the same value never fire onActiveChanged.
		if (this.active != active) {
			this.active = active;

			onActiveChanged(this.active);
		}
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setLayer(int layer) {
		this.layer = layer;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setPriority(int mPriority) {
		this.priority = mPriority;
	}

	public void setVisible(boolean visible) {
		LockView l = getView2();
		if (l != null) {
			View v = l.getView();
			// Hiding uses GONE, so the view also gives up its layout space.
			int vis = visible ? View.VISIBLE : View.GONE;
			v.setVisibility(vis);
		}
	}

	@Override
	public int getCoordX() {
		return coordX;
	}

	@Override
	public void setCoordX(int coordX) {
		this.coordX = coordX;
	}

	/**
	 * Runs after the active flag changes; LockShortcut reloads its image here.
	 */
	protected void onActiveChanged(boolean active) {

	}

	@Override
	public int getCoordY() {
		return coordY;
	}

	@Override
	public void setCoordY(int coordY) {
		this.coordY = coordY;
	}

	@Override
	public LockView getView2() {
		return viewRef != null ? viewRef.get() : null;
	}

	@Override
	public void setTag(int mark) {
		if (tag != mark) {
			this.tag = mark;
		}
	}

	@Override
	public int getTag() {
		return tag;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * No-op by default; ImageElement reloads its image here, and ChangeableTextElement calls it
	 * after its text changes.
	 */
	public void refresh() {

	}

	public int getLayer() {
		return layer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getOffsetRight() {
		return offsetRight;
	}

	public void setOffsetRight(int offsetRight) {
		this.offsetRight = offsetRight;
	}

	@Override
	public int getOffsetTop() {
		return offsetTop;
	}

	public void setOffsetTop(int offsetTop) {
		this.offsetTop = offsetTop;
	}

	@Override
	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/** A touched element is the active (pressed) one; the last touched one is remembered. */
	@Override
	public void setTouched(boolean touched) {
		if (touched) {
			// Only a touch start is reported; a release leaves the controller's remembered element
			// as it is.
			LockController.getInstance().setTouchedElement(this);
		}
		// A repeated touch with the same value does not fire onActiveChanged again, because
		// setActive checks for a change.
		setActive(touched);
	}

	/** Frees what the element holds for its view (images); nothing by default. */
	public void release() {
	}

	/**
	 * Returns null when there is no view or it has been collected; BatteryStateReceiver and
	 * ChargeStateText use this as an attached check.
	 */
	public Context getContext2() {
		Context context = null;
		LockView l = getView2();
		if (l != null) {
			View v = l.getView();
			if (v != null) {
				context = v.getContext();
			}
		}
		return context;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LockElement{");
		sb.append("mWidth=").append(width);
		sb.append(", mHeight=").append(height);
		sb.append(", mCoordX=").append(coordX);
		sb.append(", mCoordY=").append(coordY);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * BatteryUpdater unregisters its battery receiver on this call.
	 */
	public void notifyDetached() {
		if (attachListener != null) {
			attachListener.onAttachStateChanged(this, false);
		}
	}

	/**
	 * BatteryUpdater registers its battery receiver on this call, so the view must already be set.
	 */
	public void notifyAttached() {
		if (attachListener != null) {
			attachListener.onAttachStateChanged(this, true);
		}
	}
}

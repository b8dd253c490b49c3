/*
 * Lock-screen notification panel: a RecyclerView filled from NotificationCenter, with swipe
 * handling, item taps, a clear-all button and a height that follows the item count. Attaching to a
 * window reloads the list and registers the view as a NotificationCenter listener. Detaching
 * unregisters it, and the package-visible attached flag records which of the two states holds.
 * Add, remove and update callbacks are posted through a Handler, so list changes run on the thread
 * that built the view. Tapping an item keeps that notification in a weak reference, asks the lock
 * screen activity to unlock, and fires the notification's content intent from onUnlockRequest.
 */
package com.lansavik.module.lockscreen.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.d.b.ImageLoaderProvider;

import com.lansavik.R;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.decoration.SpaceItemDecoration;
import com.lansavik.general.util.Logger;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.ImageElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.action.LockController;
import com.lansavik.module.lockscreen.notification.NotificationCenter;
import com.lansavik.module.lockscreen.service.LockServiceListener;
import com.lansavik.modules.notification.NotificationListener;
import com.lansavik.modules.notification.model.Notification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LockNotification extends LinearLayout implements LockServiceListener,
LockView, NotificationListener {
	private RecyclerView notificationList;
	private ImageView clearAllButton;

	NotificationAdapter adapter;
	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that builds the view;
	 * each listener callback posts its task here.
	 */
	private Handler handler = new Handler();
	private LockElement element;
	private VisibilityListener visibilityListener = null;
	/**
	 * Set by openNotification and read by launchIntentSender; it is held weakly, so if the
	 * notification is collected in between, nothing is launched.
	 */
	private WeakReference<Notification> notificationRef;

	/**
	 * Inflates the list layout straight into this view and links the element back to it. Then it
	 * wires the RecyclerView: layout manager, adapter, swipe helper, tap listener and item
	 * spacing. The clear icon is loaded here and again on every refresh.
	 */
	public LockNotification(Context context, LockElement element) {
		super(context);
		Logger.getInstance().debug("myth onCreate");
		ModuleInjector.inject(this);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.layout_notification_list, this, true);
		this.element = element;
		this.element.setView(this);
		notificationList = (RecyclerView) view
				.findViewById(R.id.notification_list);
		clearAllButton = (ImageView) view.findViewById(R.id.img_clear_all);
		loadClearIcon();
		clearAllButton.setOnClickListener(new ClearAllClickListener(this));
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
				new SwipeCallback(this));
		notificationList.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new NotificationAdapter(this, getContext());
		notificationList.setAdapter(adapter);
		itemTouchHelper.attachToRecyclerView(notificationList);
		notificationList.addOnItemTouchListener(new ItemClickListener(
				getContext(), new ItemClickCallback(this)));
		notificationList.addItemDecoration(new SpaceItemDecoration(
				getResources()
						.getDimensionPixelSize(R.dimen.notify_item_decoration)));
	}

	/**
	 * Maps true to 1 and false to -1 for the activity's notification state; does nothing when no
	 * LockScreenActivity instance exists.
	 */
	private void updateActivityState(boolean b) {
		if (LockScreenActivity.getInstance() != null) {
			LockScreenActivity.getInstance().updateNotificationState(b ? 1 : -1, true);
		}
	}

	/**
	 * Sizes the list at 72 dp per notification, at most four rows, then clamps it so the list plus
	 * a 36 dp shadow fits the parent. Example at density 2: three notifications give 432 px; with
	 * a 500 px parent, 432 + 72 exceeds it, so the list becomes 428 px and the whole view 500 px.
	 */
	private void resizeHeight(int size) {
		int parentHeight = ((View) getParent()).getHeight();
		int shadowHeight = DisplayHelper.dpToPx(36);
		int newHeight = getHeight();
		boolean needChanged = false;
		// 最多按4条通知计算高度
		if (size > 4) {
			size = 4;
		}
		if (newHeight != DisplayHelper.dpToPx(72) * size) {
			newHeight = DisplayHelper.dpToPx(72) * size;
			needChanged = true;
		}
	    // parentHeight is 0 before the parent has been laid out, and then no clamp is applied.
	    if (parentHeight > 0 && newHeight+shadowHeight>parentHeight) {
			newHeight = parentHeight-shadowHeight;
			needChanged = true;
		}
		
		// An empty list always reapplies the height, which gives both the list and this view a
		// height of 0, with no shadow added.
		if (size == 0) {
			needChanged = true;
		}

		// Four rows taller than 52% of the screen fall back to three rows. For example, 576 px on
		// a 1000 px screen exceeds 520, so 432 px is used.
		if (size == 4 && newHeight > DisplayHelper.getScreenHeight() * 0.52) {
			newHeight = DisplayHelper.dpToPx(72) * 3;
		}

		// 如果高度发生改变，那么直接调整高度
		if (needChanged) {
			// 设置 RecyclerView 的高度
			this.notificationList.getLayoutParams().height = newHeight;

			// 设置整个布局的高度
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			layoutParams.height = newHeight > 0 ?newHeight + shadowHeight:newHeight;
			this.setLayoutParams(layoutParams);
			this.requestLayout();
			Logger.getInstance().debug(
					"myth resizeHeight" + layoutParams.height+" SCREEN_DENSITY"+DisplayHelper.density);
		}
	}

	/**
	 * Clears every notification in the center and hides the button with INVISIBLE, so the button
	 * keeps its space in the layout.
	 */
	final void clearAll() {
		NotificationCenter.getInstance().clearAll();
		clearAllButton.setVisibility(INVISIBLE);
	}

	/**
	 * Loads the delete icon from an element URI into the clear-all button as a 34 dp square.
	 */
	private void loadClearIcon() {
		ImageLoaderProvider.get(getContext())
				.load(ImageElement
						.buildUri("ic_lockscreen_notification_delete.png"))
				.resize(DisplayHelper.dpToPx(34), DisplayHelper.dpToPx(34))
				.into(clearAllButton);
	}

	/**
	 * Reloads the list from NotificationCenter in reverse order, resizes the view, reports whether
	 * the list is empty and hands the new copy to the adapter.
	 */
	final void refreshList() {
		List<Notification> old = NotificationCenter.getInstance().getNotifications();
		List<Notification> notifications = new ArrayList<Notification>(
				old.size());
		Logger.getInstance().debug(old.size());

		// Inserting each item at index 0 reverses the order: [a, b, c] becomes [c, b, a], so the
		// center's last entry is shown first.
		for (Notification notification : old) {
			notifications.add(0, notification);
		}

		// Made visible on every reload, even when the list is empty; in that case resizeHeight has
		// set the height to 0.
		setVisibility(View.VISIBLE);
		resizeHeight(notifications.size());
		Logger.getInstance().debug(notifications.size());

		if (notifications.size() == 0) {
			if (visibilityListener != null) {
				visibilityListener.onVisibilityChanged(false);
				updateActivityState(false);
			}
		} else {
			if (visibilityListener != null) {
				visibilityListener.onVisibilityChanged(true);
				updateActivityState(true);
			}
		}
		adapter.setNotifications(notifications);

	}

	// 启动所选通知的PendingIntent
	private void launchIntentSender() {
		// Any exception, including the NullPointerException from a notification with no content
		// intent, is logged and swallowed, so a failed launch does not propagate to the caller.
		try {
			Notification notification = notificationRef.get();
			Logger.getInstance().debug("myth startIntentSender");
			if (notification != null) {
				PendingIntent pendingIntent = notification.getContentIntent();
				// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is passed as
				// both mask and value to force a new task.
				getContext()
						.getApplicationContext()
						.startIntentSender(pendingIntent.getIntentSender(),
								null, Intent.FLAG_ACTIVITY_NEW_TASK,
								Intent.FLAG_ACTIVITY_NEW_TASK, 0);
			}
		} catch (Exception e) {
			Logger.getInstance().error((Object) e.getMessage());
		}

	}

	/**
	 * Called on every attach: reloads the icon and then the list.
	 */
	@Override
	public void refresh() {
		loadClearIcon();
		refreshList();
	}

	/**
	 * Looks up the tapped item and keeps it weakly. When the lock screen activity exists, it
	 * registers this view as its unlock callback, unlocks and shows the unlock UI; the content
	 * intent fires later in onUnlockRequest. With no activity instance, only the reference is
	 * stored.
	 */
	public void openNotification(int position) {
		Notification notification = adapter.getItem(position);
		notificationRef = new WeakReference<Notification>(notification);
		if (LockScreenActivity.getInstance() != null) {
			LockScreenActivity.getInstance().setUnlockCallback(this);
			LockController.getInstance().unlock();
			LockScreenActivity.getInstance().showUnlock(true);
		}
	}

	@Override
	public boolean acceptNotification(Notification e) {
		// Every notification the center offers is accepted.
		return true;
	}

	@Override
	public void onNotificationAdded(Notification notification) {
		// May be called off the UI thread; the actual list change runs later in
		// AddNotificationTask on the handler's thread.
		handler.post(new AddNotificationTask(this, notification));
		Logger.getInstance().debug("myth onNotificationAdded" + notification);
	}

	/**
	 * True only when the last item is the last visible one and its bottom lies within the list's
	 * measured height minus the decoration spacing. Example: with height 800 and spacing 10, a
	 * bottom of 790 gives true and 795 gives false. If no view exists for that position, the
	 * result stays false.
	 */
	public boolean isScrolledToBottom() {
		boolean result = false;
		if (notificationList != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) notificationList
					.getLayoutManager();
			View lastChild = layoutManager
					.findViewByPosition(layoutManager
							.findLastVisibleItemPosition());
			if (lastChild != null) {
				Logger.getInstance().debug(
						"myth isScrollToBottom"
								+ getResources()
										.getDimensionPixelSize(
												R.dimen.notify_item_decoration)
								+ ":"
								+ layoutManager.findLastVisibleItemPosition()
								+ ":"
								+ notificationList.getMeasuredHeight()
								+ ":"
								+ layoutManager.getItemCount()
								+ (layoutManager.findLastVisibleItemPosition() == layoutManager
										.getItemCount() - 1)+lastChild.getBottom());
				// 用Decoration的高度近似代替RecyclerView绘制区域的底部边距
				result = layoutManager.findLastVisibleItemPosition() == layoutManager
						.getItemCount() - 1
						&& lastChild.getBottom() <= notificationList
								.getMeasuredHeight()
								- getResources()
										.getDimensionPixelSize(
												R.dimen.notify_item_decoration);
			}
		}
		return result;
	}

	@Override
	public void onNotificationRemoved(Notification notification) {
		// Same posting pattern as onNotificationAdded, here with RemoveNotificationTask; updates
		// follow it with UpdateNotificationTask.
		handler.post(new RemoveNotificationTask(this, notification));
		Logger.getInstance().debug("myth onNotificationRemove" + notification);
	}

	@Override
	public void onNotificationUpdated(Notification notification) {
		handler.post(new UpdateNotificationTask(this, notification));
		Logger.getInstance().debug("myth onNotificationUpdate" + notification);
	}

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public LockLayout$LayoutParams getLockLayoutParams() {
		// Returns null when this view's layout params are not LockLayout params, for example when
		// its parent is another container type.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof LockLayout$LayoutParams)
			return (LockLayout$LayoutParams) params;
		else
			return null;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * True between attach and detach; NotificationReceiver reloads the list only while this is
	 * set.
	 */
	boolean attached;
	@Override
	protected void onAttachedToWindow() {
		// The list is reloaded before the listener is registered, so it starts from the center's
		// current state, and attached is set last.
		Logger.getInstance().trace();
		super.onAttachedToWindow();
		refresh();
		NotificationCenter.getInstance().addListener(this);
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering stops new callbacks, but tasks already posted to the handler can still run
		// after detach.
		super.onDetachedFromWindow();
		NotificationCenter.getInstance().removeListener(this);
		Logger.getInstance().trace();
		attached = false;
	}

	/**
	 * Uses GONE, so the list's container stops taking layout space, where INVISIBLE would keep it.
	 */
	public void setAllVisible(boolean b) {
		((View) notificationList.getParent()).setVisibility(b?VISIBLE:GONE);
	}

	@Override
	public void onUnlockRequest() {
		// Fires the content intent of the notification chosen in openNotification.
		launchIntentSender();
	}

}

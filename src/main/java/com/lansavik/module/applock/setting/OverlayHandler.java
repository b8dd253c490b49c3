/*
 * Shows queued overlay views one at a time through the WindowManager that each ToastUtils
 * supplies. enqueue adds to the queue and calls processQueue, which sends an ADD_VIEW message for
 * the head. REMOVE_VIEW takes the head down after its duration plus MSG_DELAY, and a CHECK_QUEUE
 * message MSG_DELAY later moves on to the next entry. Messages run on the looper of the thread
 * that first called getInstance, because the no-argument Handler constructor binds to it.
 */
package com.lansavik.module.applock.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 添加悬浮窗口类,使用队列形式实现
 */
public class OverlayHandler extends Handler {

	private static final int					ADD_VIEW						= 4281172;
	private static final int					REMOVE_VIEW					= 5395284;
	private static final int					CHECK_QUEUE					= 4477780;

	private static final int					MSG_DELAY					= 500;

	private static OverlayHandler				instance;
	private final Queue<ToastUtils> queue						= new LinkedBlockingQueue<ToastUtils>();

	private OverlayHandler() {
	}

	/**
	 * The first call must come from a thread with a Looper, or the Handler constructor throws.
	 */
	protected synchronized static OverlayHandler getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new OverlayHandler();
		return instance;
	}

	protected void enqueue(ToastUtils toast) {
		queue.add(toast);
		processQueue();
	}

	private void processQueue() {
		if (!queue.isEmpty()) {
			ToastUtils toast = queue.peek();
			if (!toast.isAdded()) {
				Message msg = obtainMessage(ADD_VIEW);
				msg.obj = toast;
				sendMessage(msg);
			} else {
				// If the head is already showing, check again after its duration plus 1000 ms, for
				// example after 3000 ms for a 2000 ms toast.
				scheduleMessage(toast, CHECK_QUEUE, getDelay(toast));
			}
		}
	}

	private void scheduleMessage(ToastUtils toast, int type, long delay) {
		Message msg = obtainMessage(type);
		msg.obj = toast;
		sendMessageDelayed(msg, delay);
	}

	private long getDelay(ToastUtils toast) {
		return toast.getDuration() + (MSG_DELAY * 2);
	}

	/**
	 *  处理悬浮窗口的显示、移除和队列检查消息
	 */
	@Override
	public void handleMessage(Message msg) {
		ToastUtils toast = (ToastUtils) msg.obj;
		switch (msg.what) {
			case ADD_VIEW:
				showView(toast);
				break;
			case REMOVE_VIEW:
				removeView2(toast);
				break;
			case CHECK_QUEUE:
				processQueue();
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	private void showView(ToastUtils toast) {
		if (!toast.isAdded()) {
			WindowManager wm = toast.getWindowManager();
			View view = toast.getView();
			WindowManager.LayoutParams params = toast.getLayoutParams();
			if (wm != null)
				wm.addView(view, params);

			// With a 2000 ms duration, the view comes off 2500 ms after it is added.
			scheduleMessage(toast, REMOVE_VIEW, toast.getDuration() + (MSG_DELAY));
		}
	}

	protected void removeView2(ToastUtils toast) {
		WindowManager wm = toast.getWindowManager();
		View view = toast.getView();
		if (wm != null) {
			// Removes the queue head on the basis that the toast being dismissed is that head.
			// Without a WindowManager, nothing is dequeued.
			queue.poll();
			wm.removeView(view);
			scheduleMessage(toast, CHECK_QUEUE, MSG_DELAY);
			if (toast.getCallback() != null) {
				toast.getCallback().onDismissed(toast.getView());
			}
		}
	}

	/**
	 * Cancels pending messages before removing the views, so no queued message adds a view again.
	 * Dismissal callbacks are not called.
	 */
	protected void clearAll() {
		removeMessages(ADD_VIEW);
		removeMessages(CHECK_QUEUE);
		removeMessages(REMOVE_VIEW);
		for (ToastUtils toast : queue) {
			if (toast.isAdded())
				toast.getWindowManager().removeView(toast.getView());
		}
		queue.clear();
	}

}

/*
 * Keeps the callback and context that requests report to, and cancels every request handle it
 * still tracks when asked. Handles are held only through weak references, so a handle that has
 * already been collected is skipped instead of cancelled.
 */
package com.lansavik.baseui.app.async.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.lansavik.general.base.http.HttpCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;

/**
 * 基于{@link j}的网络请求管理类。<br />
 * 
 */
public class AsyncHttpRequestManager {

	private final HttpCallback callback;
	private Context context;

	/**
	 * 传入一个{@link HttpCallback}，此{@link HttpCallback}处理请求的相关回调。
	 * 
	 * @param callback 请求的回调。
	 */
	public AsyncHttpRequestManager(Context context, HttpCallback callback) {
		this.callback = callback;
		if (this.callback == null) {
			throw new NullPointerException("callback cannot be null");
		}
		this.context = context;
	}

	/* Http requests tracking */
	private LinkedHashSet<WeakReference<RequestHandle>> trackedRequests
			= new LinkedHashSet<>();

	/**
	 * 取消所有未结束的请求。
	 */
	public void cancelAll() {
		for (WeakReference<RequestHandle> ref : trackedRequests) {
			RequestHandle request = ref.get();
			if (request != null) {
				// Passing true allows a request that is already running to be interrupted, not
				// only one still waiting.
				request.cancel(true);
			}
		}
	}
}

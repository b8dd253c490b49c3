/*
 * Activity base for queued requests that serves as its own result listener. onPrepare creates the
 * queue client with this activity as the listener, subclasses send requests through
 * getLineHandler, and onDestroy empties the queue. Every listener callback does nothing except
 * onSuccess, which forwards to onLineResult, so a subclass overrides only the callbacks it needs.
 */
package com.lansavik.baseui.app.async.http;

import android.os.Bundle;

import com.lansavik.baseui.app.BaseActivity;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.general.base.http.line.LineRequest;
import com.lansavik.general.base.http.line.LineResultListener;

import org.apache.http.Header;

/**
 * 提供默认的基于队列的{@link LineResultListener},请继承并实现需要处理的方法
 * 
 */
public abstract class BaseLineResultActivity extends BaseActivity implements LineResultListener {

	private LineRequest lineClient;
	/**
	 * Starts as true and nothing in this class changes it, so onDestroy clears the queue unless a
	 * subclass overrides isAutoCancel to return false.
	 */
	private boolean autoCancel = true;

	@Override
	protected void onPrepare(Bundle savedInstanceState) {
		lineClient = new LineRequest(this);
	}

	@Override
	public void onSuccess(int reqCode, int statusCode, Header[] headers, HttpResult result) {
		onLineResult(reqCode, statusCode, headers, result);
	}

	public void onLineResult(int reqCode, int statusCode, Header[] headers, HttpResult result) {
	}

	@Override
	public void onProgress(int reqCode, long count, long current) {
		// for stub
	}

	@Override
	public void onStart(int reqCode) {
		// for stub
	}

	@Override
	public void onFinish(int reqCode) {
		// for stub
	}

	@Override
	public void onRetry(int reqCode, int retryNo) {
		// for stub
	}

	@Override
	public void onCancel(int reqCode) {
		// for stub
	}

	@Override
	public void onFailure(int reqCode, int statusCode, Header[] headers, HttpResult result, Throwable error) {
		// for stub
	}

	/**
	 * 获取到队列发送的Handler
	 */
	public LineHandler getLineHandler() {
		// Returns null if called before onPrepare has created the client.
		return lineClient;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isAutoCancel()) {
			cancelLineRequest();
		}
	}

	public boolean isAutoCancel() {
		return autoCancel;
	}

	/**
	 * 清空队列
	 */
	private void cancelLineRequest() {
		if (lineClient != null) {
			lineClient.cancel();
		}
	}
}

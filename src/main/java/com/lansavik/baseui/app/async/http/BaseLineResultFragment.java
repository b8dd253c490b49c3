package com.lansavik.baseui.app.async.http;

import android.os.Bundle;

import com.lansavik.baseui.app.BaseFragment;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.general.base.http.line.LineRequest;
import com.lansavik.general.base.http.line.LineResultListener;

import org.apache.http.Header;

/**
 * 提供默认的基于队列的{@link LineResultListener},请继承并实现需要处理的方法
 * 
 */
public abstract class BaseLineResultFragment extends BaseFragment implements LineResultListener {

	private LineRequest lineClient;
	private boolean autoCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue is created in onCreate, so getLineHandler must not be called before onCreate.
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
	public void onFailure(int reqCode, int statusCode, Header[] headers, HttpResult result, Throwable error) {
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

	/**
	 * 获取到队列发送的Handler
	 */
	public LineHandler getLineHandler() {
		// The context is refreshed on every call, so the queue follows the current host after the
		// fragment is reattached.
		lineClient.setContext(getHostContext());
		return lineClient;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When autoCancel is false, requests outlive the view and are still cleared in onDestroy.
		if (isAutoCancel()) {
			cancelLineRequest();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This runs whatever autoCancel is set to, so no request outlives the fragment itself.
		cancelLineRequest();
	}

	public boolean isAutoCancel() {
		return autoCancel;
	}

	/**
	 * Controls whether all requests should be canceled when the fragment's
	 * view is destroyed.
	 * 
	 * @param autoCancel
	 *            if true, all requests would be canceled when the fragment's
	 *            view is destroyed.
	 */
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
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

/*
 * Activity base that is its own HTTP callback: onCreate builds a request manager from the
 * application context and this activity, and onDestroy cancels that manager's unfinished requests.
 */
package com.lansavik.baseui.app.async.http;

import android.os.Bundle;

import com.lansavik.baseui.app.BaseActivity;
import com.lansavik.general.base.http.HttpCallback;

/**
 * {@link BaseActivity}，以{@link AsyncHttpRequestManager}做为网络访问基础框架。<br />
 * 销毁时取消所有未结束的请求。<br />
 */
public abstract class BaseAsyncHttpActivity extends BaseActivity
		implements HttpCallback {

	private AsyncHttpRequestManager requestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestManager = new AsyncHttpRequestManager(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is cancelled only once onCreate has set it.
		if (requestManager != null) {
			requestManager.cancelAll();
		}
	}
}

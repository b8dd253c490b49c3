package com.lansavik.baseui.app.async.http;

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
	protected void onDestroy() {
		super.onDestroy();
		// The manager is only cancelled when one exists, so a subclass that never sets it destroys
		// without error.
		if (requestManager != null) {
			requestManager.cancelAll();
		}
	}
}

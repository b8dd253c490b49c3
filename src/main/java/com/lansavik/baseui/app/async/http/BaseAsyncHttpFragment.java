/*
 * Fragment base that is its own HTTP callback: onCreate builds a request manager from the host
 * activity's application context, and each onDestroyView cancels its unfinished requests, so
 * requests end with the view rather than with the fragment.
 */
package com.lansavik.baseui.app.async.http;

import android.os.Bundle;

import com.lansavik.baseui.app.BaseFragment;
import com.lansavik.general.base.http.HttpCallback;

/**
 * 以{@link AsyncHttpRequestManager}为框架提供的网络访问基础Fragment，继承至{@link BaseFragment}。<br />
 * 视图销毁时取消所有未结束的请求。<br />
 */
public abstract class BaseAsyncHttpFragment extends BaseFragment
		implements HttpCallback {

	private AsyncHttpRequestManager requestManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestManager = new AsyncHttpRequestManager(getActivity().getApplicationContext(), this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (requestManager != null) {
			requestManager.cancelAll();
		}
	}

}

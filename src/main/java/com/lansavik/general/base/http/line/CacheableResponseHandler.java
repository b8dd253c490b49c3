package com.lansavik.general.base.http.line;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 可在本地实行http缓存.<br />
 * 在与服务器交互前, 先从本地读取http缓存, 未失效则产生HttpResponse实例,
 * 构造业务模块数据返回业务模块, 流程与普通的网络请求一样['业务数据是由其自身生成']. <br />
 * 若本地缓存无效(或无缓存)則普通网络请求流程.<br />
 * @see com.lansavik.general.base.http.line.CacheAwareHandler
 */
public abstract class CacheableResponseHandler extends AsyncHttpResponseHandler {

	public CacheableResponseHandler() {
		super();
        setUseSynchronousMode(true);
	}

	/**
	 * return true if the cache is fresh.
	 * @return true to indicate cache enable.
	 */
	public boolean isCacheable() {
		// Defaults to no caching, so requests go to the network unless overridden.
		return false;
	}

	public CachedBody getBody() {
		return null;
	}
}

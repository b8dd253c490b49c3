/*
 * Holds one shared LineHttpClient for the whole app and sends GET requests through it. Static
 * setup gives the client a 30-second timeout and a fixed user agent. Each get() logs the call when
 * logEnabled is set, then refreshes the Accept-Language header from the current default locale
 * before sending. Because of that order, a change in the device locale reaches the next request.
 */
package com.lansavik.general.base.http.line;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Locale;

/**
 * 管理整个应用的请求, http.get.
 * 
 * @see com.loopj.android.http.AsyncHttpClient
 */
public class LineHttp {

	private static String charset = "UTF-8";

	private static ResponseHandlerInterface defaultHandler = null;
	/**
	 * Being a LineHttpClient, every request it sends is run by a CacheAwareHandler.
	 */
	private static LineHttpClient client = new LineHttpClient();

	public static boolean logEnabled = true;
	
	static {
        // Timeout is in milliseconds, so 30000 is 30 seconds.
        client.setTimeout(30000);
		client.setUserAgent("Apache-HttpClient Line");
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
	
	
	public static void refreshAcceptLanguage()
	{
		String language = null;
		String country = null;
		try
		{
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
		} catch(Exception e)
		{
			e.printStackTrace();
			if (LineHttp.logEnabled) 
				Log.d("HttpLine", "refresh language error");
		}
		// Example: language "en" and country "" give the header "en-"; if both are empty it is
		// just "-".
		language = TextUtils.isEmpty(language) ? "" : language;
		country = TextUtils.isEmpty(country) ? "" : country;
		
		// The header is added to the client, so it goes on every later request.
		LineHttp.getClient().addHeader("Accept-Language", language + "-" + country);
	}

	public static RequestHandle get(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (LineHttp.logEnabled) Log.d("HttpLine", "Get, " + url + ", params:" + params);
		LineHttp.refreshAcceptLanguage();
		return client.get(url, params, responseHandler);
	}
}

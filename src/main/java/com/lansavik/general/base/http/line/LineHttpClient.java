/*
 * Changes SyncHttpClient so that each request is run by a CacheAwareHandler and its callbacks come
 * synchronously. sendRequest adds the content type header, forces synchronous mode on the handler
 * and records the request headers and URI before it builds the request. On a thread with a Looper,
 * the request goes to the thread pool and the returned handle can cancel it. On a thread without
 * one, it runs inline and the handle wraps no request.
 */
package com.lansavik.general.base.http.line;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class LineHttpClient extends SyncHttpClient {

	public LineHttpClient() {
		super();
	}

	public LineHttpClient(int httpPort, int httpsPort) {
		super(httpPort, httpsPort);
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		if (contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}

		// Synchronous mode makes callbacks run on the thread that runs the request instead of
		// being posted elsewhere.
		responseHandler.setUseSynchronousMode(true);
		responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
		responseHandler.setRequestURI(uriRequest.getURI());

		AsyncHttpRequest request = newAsyncHttpRequest(client, httpContext,
				uriRequest, contentType, responseHandler, context);
        RequestHandle requestHandle;

        if (Looper.myLooper() != null) { // Let the request run in the background
            getThreadPool().submit(request);
            requestHandle = new RequestHandle(request);
        } else {
            request.run();
            // The request has already finished when run() returns, so there is nothing for the
            // handle to cancel.
            requestHandle = new RequestHandle(null);
        }
		return requestHandle;
	}

	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest request,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		// Every request is wrapped, so its run() can take the cache path when the handler allows
		// it.
		return new CacheAwareHandler(client, httpContext, request, responseHandler);
	}

}

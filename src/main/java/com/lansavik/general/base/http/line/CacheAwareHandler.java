/*
 * Runs one HTTP request, serving it from a local cache when the handler offers one and otherwise
 * falling back to the parent's normal network run. When the handler is a CacheableResponseHandler
 * whose isCacheable() returns true, run() wraps the handler's CachedBody in a synthetic response
 * with status 304 and reason "only from local cache". It then sends that response through the
 * handler's start, response and finish messages, in that order. The cacheServing flag switches
 * isDone() from the parent's state to this class's own finished flag, and setFinished mirrors that
 * flag into the parent by reflection.
 */
package com.lansavik.general.base.http.line;

import android.util.Log;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * 先从本地搜索匹配的http缓存产生响应, 若没有则交给http服务器处理.<br />
 * @see com.lansavik.general.base.http.line.CacheableResponseHandler
 */
public class CacheAwareHandler extends AsyncHttpRequest {

    /**
     * Same handler object passed to the parent; isFromCache() and every cache-path message go
     * through this reference.
     */
    private ResponseHandlerInterface responseHandler;

    /**
     * Becomes true only when run() takes the cache path, and from then on isDone() reads finished
     * and isCancelled() instead of the parent's state.
     */
    private boolean cacheServing;
 	private boolean finished;

	public CacheAwareHandler(AbstractHttpClient client,
							 HttpContext httpContext, HttpUriRequest uriRequest,
							 ResponseHandlerInterface responseHandler) {
		super(client, httpContext, uriRequest, responseHandler);
        this.cacheServing = false;
        this.finished = false;

        this.responseHandler = responseHandler;
	}

    @Override
    public void run() {

        // On the cache path the handler must be a CacheableResponseHandler; isCancelled() is checked between
        // steps so a cancel stops further callbacks.
        if (this.isFromCache()) {
            // Set before any cancel check, so a cancel during cache serving still makes isDone()
            // return true through isCancelled().
            this.cacheServing = true;
            // This cast always succeeds here, because isFromCache() returns true only for a
            // CacheableResponseHandler.
            CacheableResponseHandler resp = (CacheableResponseHandler) responseHandler;

            if (isCancelled()) return;

            if (this.responseHandler != null) this.responseHandler.sendStartMessage();
            if (isCancelled()) return;

            try {
                // Building the response does not read the body yet; handler.getBody() is called
                // only when getEntity() is first asked for.
                CachedResponse cached = new CachedResponse(resp);

                if (isCancelled()) return;

                if (this.responseHandler != null)
                    this.responseHandler.sendResponseMessage(cached);
            } catch (Exception e) {
                e.printStackTrace();

                if (!isCancelled() && this.responseHandler != null) {
                    // Status code 0 with null headers and body reports a failure that never
                    // involved a server response.
                    this.responseHandler.sendFailureMessage(0, null, null, e);
                } else {
                    Log.e("AsyncHttpCache", "read from cache error, but handle is null", e);
                }
            }

            // A cancel here skips the finish message and leaves finished false, but isDone() still
            // returns true through isCancelled().
            if (isCancelled()) return;

            if (this.responseHandler != null) this.responseHandler.sendFinishMessage();
            this.setFinished(true);

        } else {
            // Handlers that are not CacheableResponseHandler, or whose isCacheable() is false,
            // take the ordinary network path.
            super.run();
        }
    }

	/**
	 * Also sets the parent's private field "isFinished" by reflection so its own finish checks agree; a
	 * missing field is only printed.
	 */
	protected void setFinished(boolean finished) {
		this.finished = finished;
        // the parent keeps its own finished flag in a private field
        try {
            // getDeclaredField throws NoSuchFieldException when the field is absent, so that case
            // ends in the catch below and only finished is updated.
            Field f = AsyncHttpRequest.class.getDeclaredField("isFinished");
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(this, finished);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public boolean isDone() {
        // Example on the cache path: not cancelled and finished false gives false; after
        // setFinished(true) following the finish message it gives true.
        return this.cacheServing ? (isCancelled() || finished) : super.isDone();
    }

    /**
     * Any other handler type counts as not cacheable.
     */
    public boolean isFromCache() {
        return this.responseHandler instanceof CacheableResponseHandler ?
                ((CacheableResponseHandler)this.responseHandler).isCacheable() : false;
    }

    /**
     * Response with a fixed 304 status line; the entity is built on the first getEntity() call and
     * reused, and if its construction throws, null is returned and the next call tries again.
     */
    private static class CachedResponse extends BasicHttpResponse {

        private CacheableResponseHandler source;
        private CachedEntity entity;

        public CachedResponse(CacheableResponseHandler src) {
            super(new CachedStatusLine());
            this.source = src;
        }

        @Override
        public HttpEntity getEntity() {
            if (this.entity == null) {
                try {
                    this.entity = new CachedEntity(this.source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return this.entity;
        }
    }

    /**
     * Wraps the handler's CachedBody; a null body gives length 0 and null content, and content
     * type and encoding are always null.
     */
    private static class CachedEntity implements HttpEntity {

        private CachedBody cachedBody;

        private CachedEntity(CacheableResponseHandler handler) throws IOException {
            this.cachedBody = handler.getBody();
        }

        @Override
        public boolean isRepeatable() {
            return false;
        }

        @Override
        public boolean isChunked() {
            return false;
        }

        @Override
        public long getContentLength() {
            return this.cachedBody != null ? this.cachedBody.getLength() : 0L;
        }

        @Override
        public Header getContentType() {
            return null;
        }

        @Override
        public Header getContentEncoding() {
            return null;
        }

        @Override
        public InputStream getContent()
                throws IOException, IllegalStateException {
            // Returns the body's single stream on every call, so it can be read only once in
            // total.
            return this.cachedBody != null ? this.cachedBody.getStream() : null;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {

        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        @Override
        public void consumeContent() throws IOException {
            // Closes the body's stream; content read after this fails on the closed stream.
            if (this.cachedBody != null) {
                InputStream stream = this.cachedBody.getStream();
                if (stream != null) stream.close();
            }
        }
    }

    /**
     * Protocol version is null, so callers must not rely on it for cached responses.
     */
    private static class CachedStatusLine implements StatusLine {

        @Override
        public ProtocolVersion getProtocolVersion() {
            return null;
        }

        @Override
        public int getStatusCode() {
            return HttpStatus.SC_NOT_MODIFIED;
        }

        @Override
        public String getReasonPhrase() {
            return "only from local cache";
        }
    }
}

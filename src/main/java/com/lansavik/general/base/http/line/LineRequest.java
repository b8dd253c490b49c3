/*
 * Relays every LineHandler callback to a target LineResultListener. When no view is set, the
 * target is called directly on the thread that dispatched the message. When a view is set, the
 * call is wrapped in a Runnable and handed to view.post, so the target runs later on the view's UI
 * thread. A null target turns every callback into a no-op apart from the base-class logging.
 */
package com.lansavik.general.base.http.line;

import android.view.View;

import org.apache.http.Header;

public class LineRequest extends LineHandler
{
    /**
     * May be null; each callback checks it before relaying.
     */
    private LineResultListener target;
    /**
     * Chooses the relay thread; it is read at each callback, so changing it affects only later
     * events.
     */
    private View view;

    /**
     * Implicitly runs LineHandler's constructor, so the thread creating this request decides
     * whether events are queued or delivered synchronously.
     */
    public LineRequest(LineResultListener target)
    {
        this.target = target;
    }

    private java.lang.ref.WeakReference<android.content.Context> context;

    /** The host the results are for, held weakly (the fragment's current activity). */
    public void setContext(android.content.Context context)
    {
        this.context = new java.lang.ref.WeakReference<android.content.Context>(context);
    }

    /**
     * Passing null returns to direct calls on the dispatching thread.
     */
    public void setView(View view)
    {
        if (this.view != view)
        {
            this.view = view;
        }
    }

    /**
     * There is no super call, since LineHandler leaves onSuccess and onFailure to subclasses; the
     * parameters are final so the posted Runnable can capture them.
     */
    @Override
    public void onSuccess(final int requestCode,final int statusCode,final Header[] headers,final HttpResult result)
    {
        if (target != null)
        {
            if (view == null)
            {
                target.onSuccess(requestCode, statusCode, headers, result);
            }
            else
            {
                // Posted runnables run after this method returns, so with a view the target sees
                // the event only once the UI thread processes its queue.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onSuccess(requestCode, statusCode, headers, result);
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(final int requestCode, final int statusCode,final Header[] headers, final HttpResult result,final Throwable throwable)
    {
        if (target != null)
        {
            if (view == null)
            {
                target.onFailure(requestCode, statusCode, headers, result, throwable);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onFailure(requestCode, statusCode, headers, result, throwable);
                    }
                });
            }
        }
    }

    @Override
    public void onProgress(final int requestCode, final long bytesWritten, final long totalSize)
    {
        // The base call logs progress when LineHttp.logEnabled is set, before the target is
        // notified.
        super.onProgress(requestCode, bytesWritten, totalSize);
        if (target != null)
        {
            if (view == null)
            {
                target.onProgress(requestCode, bytesWritten, totalSize);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onProgress(requestCode, bytesWritten, totalSize);
                    }
                });
            }
        }
    }

    @Override
    public void onStart(final int requestCode)
    {
        // Base onStart is empty, so only the target call has an effect.
        super.onStart(requestCode);
        if (target != null)
        {
            if (view == null)
            {
                target.onStart(requestCode);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onStart(requestCode);
                    }
                });
            }
        }
    }

    @Override
    public void onFinish(final int requestCode)
    {
        super.onFinish(requestCode);
        if (target != null)
        {
            if (view == null)
            {
                target.onFinish(requestCode);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onFinish(requestCode);
                    }
                });
            }
        }
    }

    @Override
    public void onRetry(final int requestCode, final int retries)
    {
        // Base onRetry only logs the retry number when logging is enabled.
        super.onRetry(requestCode, retries);
        if (target != null)
        {
            if (view == null)
            {
                target.onRetry(requestCode, retries);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onRetry(requestCode, retries);
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(final int requestCode)
    {
        // Base onCancel only logs when logging is enabled.
        super.onCancel(requestCode);
        if (target != null)
        {
            if (view == null)
            {
                target.onCancel(requestCode);
            }
            else
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onCancel(requestCode);
                    }
                });
            }
        }
    }
}

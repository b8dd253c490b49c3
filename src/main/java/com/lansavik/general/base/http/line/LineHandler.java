/*
 * Turns request events into Android Messages and delivers them to overridable callbacks. Each send
 * method checks the cancel flag, puts the request code in arg1 and any payload in an Object array,
 * and hands the Message to postMessage. With a Looper on the constructing thread, the message is
 * queued to a MessageHandler and dispatched later on that thread. Without one, it is dispatched on
 * the calling thread at once. dispatchMessage unpacks the array and calls the matching on-method,
 * which subclasses override to receive results.
 */
package com.lansavik.general.base.http.line;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.apache.http.Header;

public abstract class LineHandler implements LineResultListener
{
    /**
     * Message.what codes; dispatchMessage ignores any other value.
     */
    public static final int SUCCESS_MESSAGE = 0;
    public static final int FAILURE_MESSAGE = 1;
    public static final int START_MESSAGE = 2;
    public static final int FINISH_MESSAGE = 3;
    public static final int PROGRESS_MESSAGE = 4;
    public static final int RETRY_MESSAGE = 5;
    public static final int CANCEL_MESSAGE = 6;

    /**
     * With the default setupHandler this stays null when the constructing thread had no Looper,
     * and every message is then dispatched synchronously.
     */
    private Handler handler;
    private boolean synchronous = false;
    /**
     * Set by cancel(); it only stops later send calls, and messages already queued are still
     * dispatched.
     */
    private boolean cancelled = false;

    /**
     * Creates a new LineHandler
     */
    public LineHandler()
    {
        // Runs on the constructing thread, so that thread's Looper decides between queued and
        // synchronous delivery.
        setupHandler();
    }

    /**
     * Sets up the Handler used for delivering result events.
     *
     * Without a Looper on the current thread, results are dispatched synchronously.
     */
    protected void setupHandler()
    {
        if (Looper.myLooper() == null)
            synchronous = true;
        else if (handler == null)
            handler = new MessageHandler(this);
    }

    /**
     * Static, so it holds only the explicit owner reference; it runs dispatchMessage on the
     * Looper's thread.
     */
    private static class MessageHandler extends android.os.Handler
    {
        private final LineHandler owner;

        MessageHandler(LineHandler owner)
        {
            this.owner = owner;
        }

        @Override public void handleMessage(Message msg)
        {
            owner.dispatchMessage(msg);
        }
    }

    @Override
    public void onProgress (int requestCode, long bytesWritten, long totalSize)
    {
        if (LineHttp.logEnabled)
        {
            // Percent is -1 when totalSize is unknown or zero; for example, 512 of 2048 bytes
            // gives 25.
            double percent = (totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1;
            Log.v("LineResultHandler",
                      String.format("Progress %d from %d (%2.0f%%), code %d", bytesWritten, totalSize, percent, requestCode));
        }
    }

    @Override
    public void onStart(int requestCode)
    {
    }

    @Override
    public void onFinish(int requestCode)
    {
    }

    @Override
    public void onRetry(int requestCode, int retries)
    {
        if (LineHttp.logEnabled)
            Log.d("LineResultHandler", String.format("Request retry no. %d, code %d", retries, requestCode));
    }

    @Override
    public void onCancel(int requestCode)
    {
        if (LineHttp.logEnabled)
            Log.d("LineResultHandler", "Request got cancelled, code " + requestCode);
    }

    /**
     * Each send method posts nothing once cancel() has been called.
     */
    public void sendStart(int requestCode)
    {
        if (!isCancelled())
            postMessage(obtainMessage(START_MESSAGE, requestCode, null));
    }

    public void sendFinish(int requestCode)
    {
        if (!isCancelled())
            postMessage(obtainMessage(FINISH_MESSAGE, requestCode, null));
    }

    /**
     * The longs are boxed here and cast back to Long in dispatchMessage.
     */
    public void sendProgress(int requestCode, long bytesWritten, long totalSize)
    {
        if (!isCancelled())
            postMessage(obtainMessage(PROGRESS_MESSAGE, requestCode, new Object[]{bytesWritten, totalSize}));
    }

    public void sendCancel(int requestCode)
    {
        if (!isCancelled())
            postMessage(obtainMessage(CANCEL_MESSAGE, requestCode, null));
    }

    /**
     * Payload order statusCode, headers, result must match the indices dispatchMessage reads;
     * failure appends the Throwable as a fourth element.
     */
    public void sendSuccess(int requestCode, int statusCode, Header[] headers, HttpResult result)
    {
        if (!isCancelled())
            postMessage(obtainMessage(SUCCESS_MESSAGE, requestCode, new Object[]{statusCode, headers, result}));
    }

    public void sendFailure(int requestCode, int statusCode, Header[] headers, HttpResult result, Throwable throwable)
    {
        if (!isCancelled())
            postMessage(obtainMessage(FAILURE_MESSAGE, requestCode, new Object[]{statusCode, headers, result, throwable}));
    }

    public void sendRetry(int requestCode, int retryNo)
    {
        if (!isCancelled())
            postMessage(obtainMessage(RETRY_MESSAGE, requestCode, new Object[]{retryNo}));
    }

    public boolean isSynchronous()
    {
        return synchronous;
    }

    protected Message obtainMessage(int responseMessage, int requestCode, Object response)
    {
        Message msg;
        // Without a handler the Message gets no target; it is only passed to dispatchMessage
        // directly.
        if (handler == null)
        {
            msg = Message.obtain();
            if (msg != null)
            {
                msg.what = responseMessage;
                msg.obj = response;
                msg.arg1 = requestCode;
            }
        }
        else
        {
            // Targets the MessageHandler, so sendMessage delivers it back to dispatchMessage on
            // the handler's thread.
            msg = Message.obtain(handler, responseMessage, response);
            msg.arg1 = requestCode;
        }
        return msg;
    }

    /**
     * Dispatches a result message to the matching callback
     * @param msg Message, arg1 holds the request code, obj may hold statusCode, headers and result
     */
    protected void dispatchMessage(Message msg)
    {
        final Object[] response;
        final int requestCode = msg.arg1;
        switch (msg.what)
        {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                // A missing payload or one with fewer than three entries only logs an error, and
                // onSuccess is not called.
                if (response != null && response.length >= 3)
                {
                    onSuccess(requestCode, (Integer) response[0], (Header[]) response[1], (HttpResult) response[2]);
                }
                else
                {
                    Log.e("LineResultHandler", "SUCCESS_MESSAGE didn't got enough params");
                }
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 4)
                {
                    onFailure(requestCode, (Integer) response[0], (Header[]) response[1], (HttpResult) response[2], (Throwable) response[3]);
                }
                else
                {
                    Log.e("LineResultHandler", "FAILURE_MESSAGE didn't got enough params");
                }
                break;

            case RETRY_MESSAGE:
                response = (Object[]) msg.obj;
                // Retry needs exactly one entry, the retry number, unlike the minimum-length
                // checks of the other cases.
                if (response != null && response.length == 1)
                {
                    onRetry(requestCode, (Integer) response[0]);
                }
                else
                {
                    Log.e("LineResultHandler", "RETRY_MESSAGE didn't get enough params");
                }
                break;

            case CANCEL_MESSAGE:
                onCancel(requestCode);
                break;

            case START_MESSAGE:
                onStart(requestCode);
                break;

            case FINISH_MESSAGE:
                onFinish(requestCode);
                break;

            case PROGRESS_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 2)
                {
                    // Only progress callbacks are guarded: an exception from a subclass onProgress
                    // is logged and swallowed, while exceptions from the other callbacks propagate
                    // to the poster or the Looper.
                    try
                    {
                        onProgress(requestCode, (Long) response[0], (Long) response[1]);
                    }
                    catch (Throwable t)
                    {
                        Log.e("LineResultHandler", "custom onProgress contains an error", t);
                    }
                }
                else
                {
                    Log.e("LineResultHandler", "PROGRESS_MESSAGE didn't got enough params");
                }
                break;
        }
    }

    protected void postMessage(Message msg)
    {
        // Synchronous path: the callback runs on the calling thread before postMessage returns,
        // and then the Message goes back to the pool, so callbacks must not keep it.
        if (isSynchronous() || handler == null)
        {
            dispatchMessage(msg);
            msg.recycle();
        }
        else if (!Thread.currentThread().isInterrupted())
        {
            // Skipped when the posting thread is interrupted, so the event is dropped.
            handler.sendMessage(msg);
        }
    }

    public void cancel()
    {
        // Only sets the flag and sends no cancel event; sendCancel has to come first, because
        // every send is a no-op afterwards.
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}

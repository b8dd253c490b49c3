/*
 * Bridges a StringResponseHandler to a LineHandler for one request code. Decoded bodies go through
 * the ResponseParser methods into an HttpResult, which is stamped with the request code and passed
 * to the target's send methods. Lifecycle events (start, progress, retry, cancel, finish) are
 * forwarded the same way. A null target means results are parsed but delivered nowhere.
 */
package com.lansavik.general.base.http.line;

import org.apache.http.Header;

public abstract class ParsedResponseHandler extends StringResponseHandler implements ResponseParser
{
    /**
     * Final; it is stamped on every result and passed as the code with every forwarded event.
     */
    private final int requestCode;
    private LineHandler target;

    public ParsedResponseHandler(int requestCode, LineHandler target)
    {
        this.requestCode = requestCode;
        this.target = target;
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error)
    {
        HttpResult result = parseFailure(statusCode,headers,responseBody,error);
        // A parser returning null throws LineException instead of sending anything, even when
        // target is null.
        if(result == null) throw new LineException("onFailure result is null");
        result.setRequestCode(requestCode);
        if(target != null)
        {
            // With the default getRetryDelay of 0, every failure goes to sendFailure; only an
            // override returning a positive value takes the other branch.
            int retryCode = getRetryDelay(statusCode, headers, responseBody, error);
            if (retryCode <= 0)
            {
                target.sendFailure(requestCode, statusCode, headers, result, error);
            }
            else
            {
                target.sendSuccess(requestCode, retryCode, headers, result);
            }
        }
    }

    public int getRetryDelay(int statusCode, Header[] headers,String responseBody, Throwable error)
    {
        return 0;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,String responseBody)
    {
        HttpResult result = parseSuccess(statusCode,headers,responseBody);
        if(result == null) throw new LineException("onSuccess result is null");
        result.setRequestCode(requestCode);
        if(target != null)
        {
            target.sendSuccess(requestCode,statusCode,headers,result);
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize)
    {
        // Each lifecycle method runs the superclass behaviour before forwarding to the target.
        super.onProgress(bytesWritten, totalSize);

        if(target != null)
        {
            target.sendProgress(requestCode,bytesWritten,totalSize);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(target != null)
        {
            target.sendStart(requestCode);
        }
    }

    @Override
    public void onFinish()
    {
        super.onFinish();

        if(target != null)
        {
            target.sendFinish(requestCode);
        }
    }

    @Override
    public void onRetry(int retryNo)
    {
        super.onRetry(retryNo);

        if(target != null)
        {
            target.sendRetry(requestCode,retryNo);
        }
    }

    @Override
    public void onCancel()
    {
        super.onCancel();

        if(target != null)
        {
            target.sendCancel(requestCode);
        }
    }

    public static HttpResult newResult()
    {
        return new HttpResult();
    }
}

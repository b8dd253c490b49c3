package com.lansavik.general.base.http.line;

import android.util.Log;

import org.apache.http.Header;

/**
 * Logs each raw response body when debug is on and builds the HttpResult: failures yield an empty
 * result, and successes a fresh result filled by the subclass's fillResult.
 */
public abstract class LoggingResponseHandler extends ParsedResponseHandler {
    /**
     * Copied once when the class initializes, so later changes to LineHttp.logEnabled are not
     * seen.
     */
    public static boolean debug = LineHttp.logEnabled;
    public LoggingResponseHandler(int requestCode,LineHandler target) {
        super(requestCode,target);
    }

    @Override
    public HttpResult parseFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
        if(debug)
        {
            Log.e("HttpResp", "request failure " + statusCode + ", rq code " + getRequestCode() + ", response --" + responseBody);
        }
        // The failure result has no value; the body only reaches the log.
        return newResult();
    }

    @Override
    public HttpResult parseSuccess(int statusCode, Header[] headers,String responseBody) {
        if(debug)
        {
            Log.d("HttpResp", "request success " + statusCode + ", rq code " + getRequestCode() + ", response --" + responseBody);
        }
        // fillResult must return non-null, or onSuccess throws.
        return fillResult(statusCode,headers,responseBody,newResult());
    }

    /**
     * 请求成功时调用，把响应主体解析后的值保存到HttpResult里面
     * @param statusCode http状态
     * @param headers 请求头
     * @param responseBody 响应主体
     * @param result HttpResult
     * @return 保存返回值的HttpResult
     */
    public abstract HttpResult fillResult(int statusCode, Header[] headers,String responseBody,HttpResult result);

}

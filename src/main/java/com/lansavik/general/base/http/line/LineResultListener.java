package com.lansavik.general.base.http.line;

import org.apache.http.Header;

/**
 * Each callback receives the request code first, so one listener can serve several requests.
 * Through LineHandler they run on the constructing thread's Looper, or inline when it has none.
 */
public interface LineResultListener
{
    /**
     * 取得响应结果数据
     * @param requestCode 请求代码
     * @param statusCode http响应代码
     * @param headers 请求头数据
     * @param result 请求响应数据
     */
    public void onSuccess(int requestCode, int statusCode, Header[] headers, HttpResult result);

    /**
     * 取得失败结果数据
     * @param requestCode 请求代码
     * @param statusCode http响应代码
     * @param headers       请求头数据
     * @param result result
     * @param error Throwable
     */
    public void onFailure(int requestCode, int statusCode,Header[] headers, HttpResult result,Throwable error);

    /**
     * 当前数据的请求中数据
     * @param requestCode 请求代码
     * @param bytesWritten 已经取得数据的总字节大小
     * @param totalSize 数据总字节大小
     */
    public void onProgress(int requestCode, long bytesWritten, long totalSize);

    /**
     * 请求开始时调用
     * @param requestCode 请求代码
     */
    public void onStart(int requestCode);

    /**
     * 请求结束时调用
     * @param requestCode 请求代码
     */
    public void onFinish(int requestCode);

    /**
     * 请求重试处理
     * @param requestCode 请求代码
     * @param retryNo 重试的次数
     */
    public void onRetry(int requestCode, int retryNo);

    /**
     * 请求被取消时调用
     * @param requestCode 请求代码
     */
    public void onCancel(int requestCode);
}

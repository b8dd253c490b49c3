/*
 * Carries a response's parsed value plus the request code set before delivery.
 */
package com.lansavik.general.base.http.line;

public class HttpResult
{
    private int requestCode;
    private Object value;
    private int retryCount = -1;

    public HttpResult()
    {
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return this.value;
    }

    /**
     * Unchecked cast: a mismatched T throws ClassCastException where the caller uses the result.
     */
    public <T> T getTypedValue()
    {
        return (T) this.value;
    }

    void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }
}

package com.lansavik.general.base.http.line;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Decodes the raw response bytes with the configured charset before calling the String callbacks.
 */
public abstract class StringResponseHandler extends  CacheableResponseHandler
{
    /**
     * Creates new handler with "UTF-8" charset
     */
    public StringResponseHandler()
    {
        this("UTF-8");
    }

    /**
     * Creates new handler with using given charset
     * @param encoding charset to be used for decoding response body (e.g. UTF-8)
     */
    public StringResponseHandler(String encoding)
    {
        super();
        // The charset is fixed at construction and read again for every response.
        setCharset(encoding);
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes)
    {
        // A null body or an unsupported charset reaches onSuccess as a null string.
        onSuccess(statusCode, headers, bytesToString(responseBytes, getCharset()));
    }



    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error)
    {
        // Failures are decoded the same way, so responseString may be null here too.
        onFailure(statusCode, headers, bytesToString(responseBytes, getCharset()), error);
    }


    /**
     * Attempts to decode response bytes as string of set encoding
     * @param stringBytes response bytes
     * @param charset charset to create string with
     * @return String of set encoding or null
     */
    public static String bytesToString(byte[] stringBytes, String charset)
    {
        try
        {
            // Null bytes give null, not an empty string. An unknown charset name is logged and
            // also gives null.
            return (stringBytes == null ? null : new String(stringBytes, charset));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("SyncStrRespHandler", "Encoding response into string failed", e);
            return null;
        }
    }

    /**
     * Fired when request was successful and contains response body String representation
     * @param statusCode http status code of response
     * @param headers headers vector of response
     * @param responseString String of response's body
     */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    /**
     * FIre when request fails and contains response body String representation
     * @param statusCode http status code of response
     * @param headers headers vector of response
     * @param responseString String of response's body
     * @param throwable throwable returned when processing request
     */
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}

/*
 * Turns a decoded response body into an HttpResult on the success and failure paths.
 */
package com.lansavik.general.base.http.line;

import org.apache.http.Header;

public interface ResponseParser {
    HttpResult parseSuccess(int statusCode, Header[] headers,String responseBody);
    HttpResult parseFailure(int statusCode, Header[] headers, String responseBody, Throwable error);
}

/*
 * Declares an HTTP callback interface that has no methods of its own.
 */
package com.lansavik.general.base.http;

public interface HttpCallback {
}

/*
 * Defines an unchecked exception for this package, with or without a message.
 */
package com.lansavik.general.base.http.line;

public class LineException extends RuntimeException {

    public LineException() {
        super();
    }

    public LineException(String detailMessage) {
        super(detailMessage);
    }
}

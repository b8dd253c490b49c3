/*
 * Unchecked exception for shell module errors, with an optional message.
 */
package com.lansavik.shell;

/**
 * Shell错误
 */
public class ShellException extends RuntimeException {

    public ShellException() {
        super();
    }

    public ShellException(String msg) {
        super(msg);
    }
}

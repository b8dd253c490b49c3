/*
 * Unchecked exception with no extra fields or constructors.
 */
package com.lansavik.modules.loading;

public class StateException extends RuntimeException {
}

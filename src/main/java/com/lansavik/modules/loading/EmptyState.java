/*
 * Class with no fields or methods of its own.
 */
package com.lansavik.modules.loading;

public class EmptyState {
}

/*
 * Marker interface with no methods, used as a loading module's tag.
 */
package com.lansavik.modules.loading;

public interface StateTag {
}

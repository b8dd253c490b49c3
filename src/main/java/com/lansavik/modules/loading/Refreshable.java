/*
 * Single-method contract for anything that can be refreshed on demand.
 */
package com.lansavik.modules.loading;

public interface Refreshable {
    void refresh();
}

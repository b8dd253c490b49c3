/*
 * Marker interface combining ModuleInitializer and Module, with no methods of its own.
 */
package com.lansavik.module.host;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

public interface DisplayModule extends ModuleInitializer, Module {
}

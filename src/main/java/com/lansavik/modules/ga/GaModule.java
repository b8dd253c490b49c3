package com.lansavik.modules.ga;

import com.lansavik.baseui.framework.Module;

/** The Google Analytics module, registered as "googleanalytics". */
public interface GaModule extends Module {
}

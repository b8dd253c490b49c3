package com.lansavik.ga.plugin;

import com.lansavik.modules.ga.GaModule;

/** The "googleanalytics" module: GaModule declares no members and nothing reads the key. */
public class GaModuleImpl implements GaModule {
}

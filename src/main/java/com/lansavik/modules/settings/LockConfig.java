package com.lansavik.modules.settings;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

/**
 * Lock settings module: string storage, flags for recommend, entry shown and notified, and a
 * first-run check.
 */
public interface LockConfig extends ModuleInitializer, Module {

    void saveString(String path, String value);

    void setRecommendEnabled(boolean isEnabled);

    boolean isRecommendEnabled();

    void setEntryShown(boolean isShown);

    boolean isEntryShown();

    void setNotified(boolean isNotify);

    boolean hasNotified();

    boolean isFirstRun();
}

/*
 * Module contract supplying a loading state, the view creator for it, and a settable state tag.
 */
package com.lansavik.modules.loading;

import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ReadyModule;

import z.hol.view.state.base.LoadingState;

public interface LoadingModule extends ModuleInitializer, ReadyModule {
    LoadingState getLoadingState();

    void setTag(StateTag tag);

    StateTag getTag();

    LoadingView getViewCreator();
}

/*
 * Module contract exposing a Filter that decides which recommended AppInfo entries are accepted.
 * MoreToolsLoadingEvent carries current and total counts that are fixed once its constructor sets
 * them.
 */
package com.lansavik.modules.recommend;

import com.lornerex.data.model.AppInfo;
import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

public interface RecommendModule extends ModuleInitializer, Module {

    interface Filter {

        /**
         * 决定是否接收此推荐
         */
        boolean accept(AppInfo data);
    }

    class MoreToolsLoadingEvent {

        public final int current;
        public final int total;

        public MoreToolsLoadingEvent(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }

    Filter getFilter();
}

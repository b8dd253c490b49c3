/*
 * Module contract for recommendation support: a Checker answers a yes-or-no check, a LineCallback
 * reports whether it is available and receives a LineHandler, and openRankList takes a context and
 * returns a boolean.
 */
package com.lansavik.modules.recommend;

import com.lansavik.baseui.framework.ModuleInitializer;
import com.lansavik.baseui.framework.ReadyModule;
import com.lansavik.general.base.http.line.LineHandler;

public interface RecommendProvider extends ModuleInitializer, ReadyModule {

    interface Checker {

        boolean check();
    }

    interface LineCallback {

        /**
         * 判定是否可用
         *
         * @return 是否可用
         */
        boolean isAvailable();

        void onLine(LineHandler lineHandler);
    }

    Checker getChecker();

    /** Opens the rank list screen. */
    boolean openRankList(android.content.Context context);
}

package com.lansavik.modules.recommend.loader;

import com.lansavik.general.base.http.line.LineHandler;

/** Loads the next page of a recommend list into the handler. */
public interface PageLoader {
    void load(LineHandler handler);

    boolean hasMore();
}

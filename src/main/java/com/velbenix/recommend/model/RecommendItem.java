/*
 * Adapts an AppInfo to RecommendMarker, answering getName from the wrapped app; the item must be
 * non-null because getName dereferences it without a check.
 */
package com.velbenix.recommend.model;

import com.lornerex.data.model.AppInfo;
import com.lansavik.modules.recommend.RecommendMarker;

public class RecommendItem implements RecommendMarker {
    private AppInfo item;


    private int counter = 0;

    public RecommendItem(AppInfo item) {
        this.item = item;
    }

    public AppInfo getItem() {
        return item;
    }

    public String getName() {
        return item.getName();
    }

}

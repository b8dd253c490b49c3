/*
 * Lets an AppItem sit in lists of AppInfo, giving every wrapper the same fixed id.
 */
package com.velbenix.recommend.model;

import com.lornerex.data.model.AppInfo;

public class WrappedAppItem extends AppInfo {

    public final AppItem item;

    public WrappedAppItem(AppItem item) {
        this.item = item;
        setId(82264);
    }
}

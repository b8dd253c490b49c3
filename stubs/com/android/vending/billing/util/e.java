// Stand-in for the Play in-app billing util's purchase (Purchase), under the shrunk name
// com.android.vending.billing.util.e. The callers only test it for null.
package com.android.vending.billing.util;

public class e {
    final String itemType;
    final String sku;

    e(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }
}

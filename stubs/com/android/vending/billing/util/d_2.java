// Stand-in for the Play in-app billing util's inventory (Inventory), under the shrunk name
// com.android.vending.billing.util.d_2: a(sku) = getPurchase, null when the SKU is not owned.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private final Map<String, e> purchases = new HashMap<>();

    void add(e purchase) {
        purchases.put(purchase.sku, purchase);
    }

    public e a(String sku) {
        return purchases.get(sku);
    }
}

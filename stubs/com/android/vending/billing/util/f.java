// Stand-in for the Play in-app billing util (IabHelper wrapped in RxJava 1), under the shrunk name
// com.android.vending.billing.util.f. There is no store here, so it always answers unpaid: setup
// succeeds, an inventory query finds no purchase, and a purchase flow ends not purchased (response
// BILLING_UNAVAILABLE). Only test code can make it answer paid, through the package-private field
// `paid` (no production code reaches it).
//   a() = startSetup, b() = subscriptionsSupported, a(bool, List, List) = queryInventory,
//   a(Activity, sku, itemType, oldSkus, requestCode, extraData) = launchPurchaseFlow,
//   a(int, int, Intent) = handleActivityResult, d() = dispose.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class f {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /** Set only by tests: every requested SKU is owned and every purchase succeeds. */
    static volatile boolean paid;

    private boolean setupDone;

    /** The outcome of a purchase flow: a = the purchase (null when none), b = the result. */
    public static class a_2 {
        public final e a;
        public final c_2 b;

        a_2(e purchase, c_2 result) {
            this.a = purchase;
            this.b = result;
        }
    }

    public f(Context context, String base64PublicKey) {
    }

    public Observable<c_2> a() {
        return Observable.fromCallable(new Callable<c_2>() {
            @Override
            public c_2 call() {
                setupDone = true;
                return new c_2(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            }
        });
    }

    public boolean b() {
        return setupDone;
    }

    public Observable<d_2> a(boolean querySkuDetails, final List<String> itemSkus, final List<String> subsSkus) {
        return Observable.fromCallable(new Callable<d_2>() {
            @Override
            public d_2 call() throws com.android.vending.billing.util.a_2 {
                checkSetup();
                d_2 inventory = new d_2();
                if (paid) {
                    addAll(inventory, "inapp", itemSkus);
                    addAll(inventory, "subs", subsSkus);
                }
                return inventory;
            }
        });
    }

    public Observable<f.a_2> a(Activity activity, final String sku, final String itemType, List<String> oldSkus,
                               int requestCode, String extraData) {
        return Observable.fromCallable(new Callable<f.a_2>() {
            @Override
            public f.a_2 call() throws com.android.vending.billing.util.a_2 {
                checkSetup();
                if (paid) {
                    return new f.a_2(new e(itemType, sku), new c_2(BILLING_RESPONSE_RESULT_OK, "Success"));
                }
                return new f.a_2(null, new c_2(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing unavailable: no store to buy " + sku + " from"));
            }
        });
    }

    /** No store screen is ever opened by this stand-in, so no result is its own. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void d() {
        setupDone = false;
    }

    private void checkSetup() throws com.android.vending.billing.util.a_2 {
        if (!setupDone) {
            throw new com.android.vending.billing.util.a_2(
                    new c_2(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up"));
        }
    }

    private static void addAll(d_2 inventory, String itemType, List<String> skus) {
        if (skus != null) {
            for (String sku : new ArrayList<>(skus)) {
                inventory.add(new e(itemType, sku));
            }
        }
    }
}

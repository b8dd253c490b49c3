// Stand-in for the Play in-app billing util's exception (IabException), under the shrunk name
// com.android.vending.billing.util.a_2: a() = getResult.
package com.android.vending.billing.util;

public class a_2 extends Exception {
    private final c_2 result;

    public a_2(c_2 result) {
        super(result.b());
        this.result = result;
    }

    public c_2 a() {
        return result;
    }
}

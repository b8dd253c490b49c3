// Stand-in for the Play in-app billing util's result (IabResult), under the shrunk name
// com.android.vending.billing.util.c_2 the callers import: a() = getResponse, b() = getMessage,
// c() = isSuccess.
package com.android.vending.billing.util;

public class c_2 {
    private final int response;
    private final String message;

    public c_2(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == f.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}

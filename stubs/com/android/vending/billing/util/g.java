// Stand-in for the Play in-app billing util's base subscriber, under the shrunk name
// com.android.vending.billing.util.g: an rx.Subscriber whose callers override onNext (and
// onError/onStart where they need them; the shrunk Rx names a_, a, b_). Completion and errors are
// ignored unless overridden.
package com.android.vending.billing.util;

import rx.Subscriber;

public abstract class g extends Subscriber<Object> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }
}

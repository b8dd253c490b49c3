/*
 * Rx subscriber with no-op completion and item handling; an error only gets its stack trace
 * printed, and a null error is ignored.
 */
package com.lansavik.modules.api;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }

    @Override
    public void onNext(T t) {

    }
}

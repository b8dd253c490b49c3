package com.lansavik.modules.api.http;

import rx.Subscriber;

/**
 * Every error is printed first. Only errors of type d.a.a.b_2 are then passed on to onApiError.
 */
public abstract class ApiSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        if (e instanceof d.a.a.b_2) {
            onApiError((d.a.a.b_2) e);
        }
    }

    public void onApiError(d.a.a.b_2 e) {

    }
}

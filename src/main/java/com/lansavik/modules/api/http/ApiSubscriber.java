package com.lansavik.modules.api.http;

import rx.Subscriber;

/**
 * Every error is printed first. Only errors of type retrofit2.adapter.rxjava.HttpException are then passed on to onApiError.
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
        if (e instanceof retrofit2.adapter.rxjava.HttpException) {
            onApiError((retrofit2.adapter.rxjava.HttpException) e);
        }
    }

    public void onApiError(retrofit2.adapter.rxjava.HttpException e) {

    }
}

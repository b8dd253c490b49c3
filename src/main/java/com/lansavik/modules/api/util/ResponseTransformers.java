package com.lansavik.modules.api.util;

import com.lansavik.modules.api.http.DataMapper;
import com.lansavik.modules.api.http.DataResponse;

import rx.Observable;

/** Observable transformers for API responses. */
public final class ResponseTransformers {

    private ResponseTransformers() {
    }

    /** Maps each DataResponse to its data. */
    public static <T> Observable.Transformer<DataResponse<T>, T> unwrap() {
        return new Observable.Transformer<DataResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<DataResponse<T>> source) {
                return source.map(DataMapper.<T>getInstance());
            }
        };
    }
}

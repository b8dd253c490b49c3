/*
 * Rx map function that unwraps a DataResponse to its data field; one shared instance serves every
 * T through an unchecked cast.
 */
package com.lansavik.modules.api.http;

public class DataMapper<T> implements rx.functions.Func1<DataResponse<T>, T> {

    private static DataMapper<?> instance = new DataMapper<>();

    @SuppressWarnings("unchecked")
    public static <T> DataMapper<T> getInstance() {
        return (DataMapper<T>) instance;
    }

    @Override
    public T call(DataResponse<T> dataResponse) {
        return dataResponse.data;
    }
}

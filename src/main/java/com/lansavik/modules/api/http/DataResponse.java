/*
 * Response envelope whose Gson-mapped "data" JSON field holds the payload.
 */
package com.lansavik.modules.api.http;

import com.lansavik.modules.api.BaseEntity;

public class DataResponse<D> extends BaseEntity {
    @com.google.gson.annotations.SerializedName("data")
    public D data;
}

/*
 * Gson model of a paged response whose data field is kept as a raw JsonElement; each caller
 * converts it to a list or a string itself.
 */
package com.lansavik.module.applock.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

  public class DataResponse extends PagedResponse {

      @SerializedName("data")
      private JsonElement data;

      public JsonElement getData() {
          return data;
      }

  }

package com.lansavik.module.applock.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.k;

  public class DataResponse extends PagedResponse {

      @SerializedName("data")
      private k data;

      public k getData() {
          return data;
      }

  }

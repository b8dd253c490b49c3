package com.lansavik.module.applock.api;

import java.util.List;

  public class PagedResultFactory {

      public static <T> com.b.a.a.d_2<T> create(DataResponse response, List<T> data) {
          return new com.b.a.a.d_2<T>(response.getPageCount(),
                  response.getPageNo(), data);
      }

  }

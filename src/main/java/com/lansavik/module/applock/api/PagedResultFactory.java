/*
 * Combines an already-converted item list with the response's page count and page number into a
 * PageResult, passing the list through as given.
 */
package com.lansavik.module.applock.api;

import com.lornerex.data.model.PageResult;

import java.util.List;

  public class PagedResultFactory {

      public static <T> PageResult<T> create(DataResponse response, List<T> data) {
          return new PageResult<T>(response.getPageCount(),
                  response.getPageNo(), data);
      }

  }

/*
 * Holds the page count and current page number that paged responses share. Gson fills both from
 * pagecount and pageno, and each stays 0 when its key is absent.
 */
package com.lansavik.module.applock.api;

import com.google.gson.annotations.SerializedName;

  /**
   * 分页响应的共有字段
   */
  public abstract class PagedResponse {
	  
      /** 总页数 */
      @SerializedName("pagecount")
      private int pageCount;
      /** 当前页码 */
      @SerializedName("pageno")
      private int pageNo;
      
      public int getPageCount() {
          return pageCount;
      }
      
      public int getPageNo() {
          return pageNo;
      }
      
  }

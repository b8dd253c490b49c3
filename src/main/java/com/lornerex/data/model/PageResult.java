package com.lornerex.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson maps the server's paging fields onto this class. All counters default to 0.
 */
public class PageResult<T> {

    @SerializedName("pageCount")
    public int pageCount = 0;

    @SerializedName("pageNo")
    public int pageNo = 0;

    @SerializedName("dataCount")
    public int dataCount = 0;

    @SerializedName("data")
    public List<T> items;

    public PageResult() {
    }

    public PageResult(int pageCount, int pageNo, List<T> items) {
        this.pageCount = pageCount;
        this.pageNo = pageNo;
        this.items = items;
    }

    /**
     * Uses exact equality, so a fresh result with both counts at 0 reports itself as the last
     * page.
     */
    public boolean isLastPage() {
        return pageCount == pageNo;
    }

    public boolean isEmpty() {
        // A null item list counts as empty.
        return items == null ? true : items.isEmpty();
    }

    /** The reply carried no data list (a missing or null "data"), so the page did not load. */
    public boolean isFailed() {
        return items == null;
    }
}
